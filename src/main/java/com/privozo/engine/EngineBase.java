/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.privozo.engine;

public abstract class EngineBase {
}

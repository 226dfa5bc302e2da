/*
 * An empty class with no fields or methods.
 */
package com.privozo.ui.special;

public final class Placeholder {
}

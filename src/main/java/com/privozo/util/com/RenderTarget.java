/*
 * Declares an empty abstract type with no members of its own.
 */
package com.privozo.util.com;

public abstract class RenderTarget
{	
}

/*
 * Empty abstract base type, extended by JDraw_Two and held as DrawUtil.backBuffer.
 */
package com.privozo.util;

public abstract class DrawTarget
{
}

/*
 * Empty concrete subclass of DrawTarget that adds no members.
 */
package com.privozo.util;

public class JDraw_Two extends DrawTarget
{
}

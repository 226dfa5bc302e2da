/*
 * Declares text measurement: character and string widths, line height, and the FontManager being
 * measured.
 */
package com.privozo.util.com;

import com.privozo.util.FontManager;

public interface FontMetrics
{
	public abstract int charWidth(char ch);
	public abstract int stringWidth(String str);
	public abstract FontManager getFont();
	public abstract int getHeight();
}

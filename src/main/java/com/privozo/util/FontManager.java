/*
 * Keeps a single FontManager, created on the first getInstance call by loading a platform-named
 * FontMetrics class and attaching it as impl. The static measuring methods forward to impl,
 * returning 0 when impl is null.
 */
package com.privozo.util;

import com.privozo.game.com.GameManager;
import com.privozo.util.com.FontMetrics;

public final class FontManager {
	
	//单实例
	public static FontManager instance = null;
	
	//字体接口
	public FontMetrics impl = null;

	/**
	* JFont间接调用入口
	*/
	public static int charWidth(char chr) {
		return instance.impl == null ? 0 : instance.impl.charWidth(chr);
	}

	/**
	* JFont间接调用入口
	*/
	public static int stringWidth(String str) {
		return instance.impl == null ? 0 : instance.impl.stringWidth(str);
	}

	/**
	* 构造
	*/
	public static FontManager getInstance() {
		if (instance == null) {
			// If the class cannot be created or is not a FontMetrics, instance stays null and the
			// next call tries again.
			Object obj = GameManager.newInstance("com.privozo.util.com.JFont_" + GameManager.platform);
			if (obj != null && obj instanceof FontMetrics) {
				FontMetrics metrics = (FontMetrics)obj;
				instance = metrics.getFont();
				instance.impl = metrics;
			}
		}
		return instance;
	}

	/**
	* JFont间接调用入口
	*/
	public static int getFontHeight() {
		return instance.impl == null ? 0 : instance.impl.getHeight();
	}
}

/*
 * Wraps one libGDX BitmapFont per instance to measure text and to draw it in the renderer's
 * colour; widths and heights are truncated to whole pixels.
 */
package com.privozo.util.com;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.privozo.util.FontManager;

/**
 * Text measuring and drawing with libGDX's default font. FontManager loads it by name.
 */
public final class JFont_Gdx implements FontMetrics {
	public BitmapFont font = new BitmapFont();

	public int charWidth(char ch) {
		// Measures a one-character string, so it has the same truncation as stringWidth.
		return stringWidth(String.valueOf(ch));
	}

	public int stringWidth(String str) {
		// The bounds width is a float; the cast truncates it, so 12.8 gives 12.
		return (int) font.getBounds(str).width;
	}

	public FontManager getFont() {
		return new FontManager();
	}

	public int getHeight() {
		return (int) font.getLineHeight();
	}

	// y is the top of the text, already turned upward by the renderer; drawn opaque in the
	// renderer's 0xRRGGBB colour (the batch colour it sets is the same; the font's glyphs carry
	// their own colour)
	public void drawText(SpriteRenderer renderer, String text, int x, int y) {
		// Each 8-bit channel is shifted out and scaled to 0-1; for example, 0xFF8000 gives 1,
		// about 0.5 and 0.
		font.setColor((renderer.color >> 16 & 0xff) / 255f, (renderer.color >> 8 & 0xff) / 255f, (renderer.color & 0xff) / 255f, 1);
		font.draw(renderer.batch, text, x, y);
	}
}

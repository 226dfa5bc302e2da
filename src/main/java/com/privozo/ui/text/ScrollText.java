/*
 * Draws one line of text over a map-tile background, clipped to its box, in a style chosen by
 * effect. life counts remaining draws, and draw returns at once when life is negative. Effect 3
 * moves the text 2 px left per draw from scrollX and sets done once it is fully off the left.
 * Other effects centre text that fits, or scroll wider text from x + 40 until it has moved far
 * enough, then set life to -1.
 */
package com.privozo.ui.text;

import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Painter;

public final class ScrollText {
	public String text;
	public int x;
	public int y;
    public int maxWidth;
    public int lineHeight;
    public short frame;
    public short[][] glyphs;
    public byte effect;
    public boolean done;
    public int scrollX;
    public int life;
	private int offset;
    
	public final void draw(final Painter painter) {
        boolean holdLife = false;
        if (life < 0) {
            return;
        }
        DrawUtil.drawMapTile(painter, x, y, maxWidth, lineHeight);
        DrawUtil.setClip(painter, x, y, maxWidth, lineHeight);
        if (effect == 2) {
            // Effect 2 draws no text: it resets the clip to the screen once per glyphs entry and
            // counts frame.
            for (int i = 0; i < glyphs.length; ++i) {
                text.charAt(i);
                DrawUtil.clipToScreen(painter);
            }
            ++this.frame;
        }
        else if (this.effect == 3) {
        	DrawUtil.drawOutlinedString(painter, this.text, scrollX, this.y + this.lineHeight / 2 - DataUtil.fontHeight / 2, 0xffffff);
        	scrollX -= 2;
            if (scrollX + FontManager.stringWidth(this.text) < 0) {
                done = true;
            }
        }
        else {
            final int textWidth = FontManager.stringWidth(this.text);
            if (textWidth > this.maxWidth) {
                offset -= 2;
                DrawUtil.drawOutlinedString(painter, this.text, this.x + 40 + offset, this.y + 1, 0xffffff);
                // Set while the text is scrolling, so life is not spent during the scroll.
                holdLife = true;
                // Ends the scroll when the text's right end passes three quarters of the box. For
                // example, with maxWidth 200 and textWidth 300, it stops once offset is below
                // -150.
                if (textWidth + this.offset < this.maxWidth / 4 * 3) {
                    offset = 0;
                    life = -1;
                    holdLife = true;
                }
            }
            else {
            	DrawUtil.drawOutlinedString(painter, this.text, this.x + (this.maxWidth - FontManager.stringWidth(this.text)) / 2, this.y + 1, 0xffffff);
            }
        }
        // life counts down only on draws where holdLife is still false.
        if (!holdLife) {
            --life;
        }
    }
}

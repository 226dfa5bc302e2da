/*
 * A widget that draws an optional rounded box and a TextPager, and passes key and touch input to
 * that pager. paint does nothing while the panel is hidden. A timer of 0 or more counts down
 * paints and hides the panel when it reaches 0, while -1 leaves it shown. Press, drag and release
 * pass y to the pager only when the point hits it, and every handler returns true.
 */
package com.privozo.ui.text;

import com.privozo.ui.Widget;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class TextPanel extends Widget {
    public short boxX;
    public short boxWidth;
    public short boxHeight;
    public byte borderStyle;
    public byte styleMode;
    public TextPager textBox;
    public short timer;
    public boolean visible2;
    public byte mode;
    public short boxY;
    public int anchor;

	public TextPanel() {
        this.borderStyle = 0;
        this.styleMode = 0;
        this.textBox = null;
        this.timer = -1;
        this.visible2 = false;
        this.mode = -1;
        this.boxY = 0;
        this.anchor = 0;
    }

	@Override
	public final void paint(final Painter painter) {
        if (visible) {
            // For example, timer 3 gives three more drawn paints, and the fourth paint hides the
            // panel.
            if (timer >= 0) {
                if (timer <= 0) {
                    visible = false;
                    return;
                }
                --this.timer;
            }
            // Only styleMode 1 draws a box: a dark copy offset by 2 px first, then the white box
            // over it, which leaves a shadow.
            if (this.styleMode != 0 && this.styleMode == 1) {
            	DrawUtil.fillRoundRectColor(painter, this.boxX + 2, this.boxY + 2, this.boxWidth, this.boxHeight, 0x222222);
            	DrawUtil.fillRoundRectColor(painter, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 0xffffff);
            }
            if (textBox != null) {
                this.textBox.draw(painter);
            }
        }
    }

    @Override
    public final boolean onKey(final int key, final int keyCode) {
        if (this.textBox != null) {
            // Only key is forwarded; keyCode is ignored.
            this.textBox.onKey(key);
        }
        return true;
    }
    
	@Override
	public final boolean onTap(final int x, final int y) {
        // When the base class does not select the point, a hit on the text box records y as
        // the touch start. Always returns true.
        if (!super.onTap(x, y)) {
            if (this.textBox != null && this.textBox.hitTest(x, y)) {
                this.textBox.setTouchStart(y);
            }
        }
        return true;
    }
    
	@Override
	public final boolean onTouchEnd(final int x, final int y) {
        if (this.textBox != null && this.textBox.hitTest(x, y)) {
            this.textBox.touchRelease(y);
        }
        return true;
    }
    
	@Override
	public final boolean onTouchDrag(final int x, final int y) {
        if (this.textBox != null && this.textBox.hitTest(x, y)) {
            this.textBox.touchMove(y);
        }
        return true;
    }
}

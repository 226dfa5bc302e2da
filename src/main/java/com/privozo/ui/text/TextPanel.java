package com.privozo.ui.text;

import com.privozo.ui.Widget;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Widget around a TextPager, with an optional shadowed border and an optional timeout.
 */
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
            // A timer of -1 means no timeout. Otherwise the timer counts down once per paint and
            // hides the panel at 0; a timer of 3 gives three more paints.
            if (timer >= 0) {
                if (timer <= 0) {
                    visible = false;
                    return;
                }
                --this.timer;
            }
            // The border is drawn only for styleMode 1. The dark copy at +2,+2 goes first, so the
            // white border sits on top.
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
    public final boolean onPointerPressed(final int touch1, final int touch2) {
        if (this.textBox != null) {
            // Only the first coordinate is passed to onKey.
            this.textBox.onKey(touch1);
        }
        return true;
    }
    
	@Override
	public final boolean isSelectable(final int touch1, final int touch2) {
        // When the base class does not select the point, a hit on the text box records touch2 as
        // the touch start. Always returns true.
        if (!super.isSelectable(touch1, touch2)) {
            if (this.textBox != null && this.textBox.hitTest(touch1, touch2)) {
                this.textBox.setTouchStart(touch2);
            }
        }
        return true;
    }
    
	@Override
	public final boolean onPointerMoved(final int touch1, final int touch2) {
        // Only hits inside the text box reach the pager, which receives the second coordinate.
        if (this.textBox != null && this.textBox.hitTest(touch1, touch2)) {
            this.textBox.touchRelease(touch2);
        }
        return true;
    }
    
	@Override
	public final boolean onKeyPressed(final int n, final int touch2) {
        if (this.textBox != null && this.textBox.hitTest(n, touch2)) {
            this.textBox.touchMove(touch2);
        }
        return true;
    }
}

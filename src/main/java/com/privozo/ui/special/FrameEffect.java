/*
 * A short pointer-feedback widget that draws one sprite at the icon position on each of its first
 * four paint calls and then sets pressed. Later paints return at once; the pointer position and
 * the target are stored but never read here.
 */
package com.privozo.ui.special;

import com.privozo.ui.Widget;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 逐帧特效 — 绘制图片 4 帧后置 pressed.
 */
public final class FrameEffect extends Widget {
    public Widget target;

    public int frameCounter;
    public int pointerX;
    public int pointerY;
    public int imageId;
    public int iconX;
    public int iconY;

    public FrameEffect(int pointerX, int pointerY, int iconX, int iconY, int subImageId, Widget target) {
        frameCounter = 0;
        this.target = null;
        this.iconX = iconX;
        this.iconY = iconY;
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        imageId = subImageId;
        this.target = target;
    }

    @Override
    public final void paint(Painter g) {
        if (frameCounter == 0x04) {
            return;
        }
        if (frameCounter < 0x04) {
            DrawUtil.drawSprite(g, imageId, iconX, iconY);
        }
        frameCounter++;
        if (frameCounter == 0x04) {
            pressed = true;
        }
    }
}

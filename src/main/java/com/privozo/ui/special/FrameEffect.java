package com.privozo.ui.special;

import com.privozo.ui.Widget;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 逐帧特效 — 绘制图片 4 帧后置 pressed.
 */
public final class FrameEffect extends Widget {
    public Widget nextScene;

    public int frameCounter;
    public int originX;
    public int originY;
    public int imageId;
    public int posX2;
    public int posY2;

    public FrameEffect(int otherWX, int otherWY, int otherSX, int otherSY, int subImageId, Widget lastScene) {
        frameCounter = 0;
        nextScene = null;
        posX2 = otherSX;
        posY2 = otherSY;
        originX = otherWX;
        originY = otherWY;
        imageId = subImageId;
        nextScene = lastScene;
    }

    @Override
    public final void paint(Painter g) {
        // Draws for 4 paints and sets pressed on the 4th. The counter then stays at 4 and nothing
        // more is drawn.
        if (frameCounter == 0x04) {
            return;
        }
        if (frameCounter < 0x04) {
            DrawUtil.drawSprite(g, imageId, posX2, posY2);
        }
        frameCounter++;
        if (frameCounter == 0x04) {
            pressed = true;
        }
    }
}

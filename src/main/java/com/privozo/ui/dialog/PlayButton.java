/*
 * Shows a centred splash (icon 102) with a button (icon 70) placed 230, 385 from its corner. Any
 * pointer release sets MyGame.state to 1 and plays sound 1. A tap on the button only plays sound
 * 116, and adds a FrameEffect over it when the panel holds no dialog.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class PlayButton extends Widget {

    @Override
    public final void init() {
        short pose[] = ResourceCache.getIndexPose(102);
        posX = (getScreenWidth() - pose[2]) / 2;
        posY = (getScreenHeight() - pose[3]) / 2;
        width = pose[2];
        height = pose[3];
    }


    @Override
    public final void paint(Painter g) {
        paintAt(g, posX, posY);
    }

    @Override
    public final void paintAt(Painter g, int x, int y) {

        DrawUtil.drawIconAt(g, 102, x, y);
        // 115*2 is the 230-pixel x offset; onTap tests the same offset against pose 70's size.
        DrawUtil.drawIconAt(g, 70, x + 115 * 2, y + 385);
    }


    @Override
    public final void update() {


    }

    @Override
    public final boolean onPointerReleased(int x, int y) {
        // Runs on any release, not only on the button. The position check happens only in
        // onTap, which just plays the effect.
        pressed = true;
        MyGame.state = 1;
        BaseScene.playSound(1);
        return true;
    }

    @Override
    public final boolean onTap(int x, int y) {
        short buttonPose[] = ResourceCache.getIndexPose(70);
        if (DataUtil.overlaps(x, y, 2, 2, posX + 115 * 2, posY + 385,
                buttonPose[2], buttonPose[3])) {
            BaseScene.playSound(116);
            if (!panel.hasDialogs()) {
                FrameEffect effect = new FrameEffect(x, y, posX + 115 * 2, posY
                        + 385, 70, this);
                panel.addDialog(effect);
            }
        }
        // Returns false whether or not the button was hit.
        return false;
    }
}

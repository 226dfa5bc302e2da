/*
 * Places one of two title panels (icon 128 or 127) with a button icon 70 on it and reacts to taps
 * on that button. onTap tests a 2x2 box at the cursor against the button's rectangle, sized from
 * pose 70. A hit plays sound 116 and, when the panel has no open dialogs, adds a FrameEffect
 * anchored on the button with this widget as its owner. Releasing the pointer anywhere marks the
 * dialog pressed and sets MyGame.state to 2.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Title dialog whose layout depends on whether store value 1 is below 5000. init, paintAt and
 * onTap all test the same threshold, so they must change together.
 */
public final class TitleScreen extends Widget {
	@Override
	public final void init() {
        if (GameController.store.ints[1] < 5000) {
            final short[] pose = ResourceCache.getIndexPose(128);
            posX = 200;
            posY = 130;
            width = pose[2];
            height = pose[3];
        }
        else {
            final short[] pose = ResourceCache.getIndexPose(127);
            posX = 180;
            posY = 30;
            width = pose[2];
            height = pose[3];
        }
    }
    
	@Override
	public final void paint(final Painter painter) {
        this.paintAt(painter, this.posX, this.posY);
    }
    
	@Override
	public final void paintAt(final Painter painter, final int x, final int y) {
        if (GameController.store.ints[1] < 5000) {
            DrawUtil.drawIconAt(painter, 128, x, y);
            // The x offset of icon 70 (228 here, 230 in the other layout) must match the hit box
            // in onTap.
            DrawUtil.drawIconAt(painter, 70,x + 228, y + 175);
        }
        else {
            DrawUtil.drawIconAt(painter, 127, x, y);
            DrawUtil.drawIconAt(painter, 70, x + 230, y + 175);
        }
    }
    
	@Override
	public final boolean onPointerReleased(final int x, final int y) {
        // The release coordinates are ignored, so a release anywhere counts.
        this.pressed = true;
        MyGame.state = 2;
        return true;
    }
    
	@Override
	public final boolean onTap(final int cursorX, final int cursorY) {
        final short[] pose = ResourceCache.getIndexPose(70);
        if (GameController.store.ints[1] < 5000) {
            if (DataUtil.overlaps(cursorX, cursorY, 2, 2, this.posX + 228, this.posY + 175, pose[2], pose[3])) {
            	BaseScene.playSound(116);
                // The sound plays on every hit, but only one effect is added while any dialog is
                // open, so repeated taps do not stack effects.
                if (!panel.hasDialogs()) {
                    final FrameEffect effect = new FrameEffect(cursorX, cursorY, this.posX + 228, this.posY + 175, 70, this);
                    panel.addDialog(effect);
                }
            }
        }
        else if (DataUtil.overlaps(cursorX, cursorY, 2, 2, this.posX + 230, this.posY + 175, pose[2], pose[3])) {
        	BaseScene.playSound(116);
            if (!panel.hasDialogs()) {
                final FrameEffect effect = new FrameEffect(cursorX, cursorY, this.posX + 230, this.posY + 175, 70, this);
                panel.addDialog(effect);
            }
        }
        // Returns true on a miss too, so every tap is consumed here.
        return true;
    }
}

/*
 * Draws a centred menu panel (icon 22) with three buttons (icons 24, 25, 26) stacked 90 pixels
 * apart. A tap on a button only starts a FrameEffect on it, and only when no other dialog is open.
 * The button's action runs on pointer release: button 0 resets the stored game counters and
 * advances the stage, button 1 dispatches 30011 through the panel's handler, and button 2 exits
 * the process.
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
 * Three stacked buttons: new game, action 30011 and exit. paintAt, onPointerReleased and
 * onTap each compute the layout the same way, so any change must go into all three.
 */
public final class MainMenu extends Widget {
    /**
     * A new instance is created on every init call.
     */
    MyGame game;

    @Override
    public final void init() {
        game = new MyGame();

        short pose[] = ResourceCache.getIndexPose(22);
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
        short pose[] = ResourceCache.getIndexPose(22);
        short buttonPose[] = ResourceCache.getIndexPose(23);
        DrawUtil.drawIconAt(g, 22, x, y);
        for (int i = 0; i < 3; i++) {
            // Icon 23+1+i gives 24, 25 and 26. Row y is posY-50+90i+90, so the rows start 40, 130
            // and 220 below the panel top. Each button is centred using the width of pose 23.
            DrawUtil.drawIconAt(g, 23 + 1 + i,
                    x + (pose[2] - buttonPose[2]) / 2, y + -50 + 90 * i + 90);
        }
    }

    @Override
    public final boolean onPointerReleased(int x, int y) {
        short pose[] = ResourceCache.getIndexPose(22);
        short buttonPose[] = ResourceCache.getIndexPose(23);
        for (int i = 0; i < 3; i++) {
            // Every row whose rectangle the release point overlaps runs its action, after playing
            // sound 116.
            if (DataUtil.overlaps(
                    x,
                    y,
                    2,
                    2,
                    posX + (pose[2] - buttonPose[2]) / 2,
                    posY + -50 + 90 * i + 90,
                    buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                if (i == 0) {
                    MyGame.restartFlag = true;
                    // Sets store.ints[0] to 1, ints[3] to 3 and ints[6] to 5000, and clears ints
                    // 2, 4 and 7, before MyGame.advanceStage() runs. restartFlag is set both
                    // before and after that call.
                    GameController.store.ints[0] = 1;
                    GameController.store.ints[4] = 0;
                    GameController.store.ints[2] = 0;
                    GameController.store.ints[3] = 3;
                    GameController.store.ints[7] = 0;
                    GameController.store.ints[6] = 5000;
                    pressed = true;
                    MyGame.advanceStage();
                    MyGame.restartFlag = true;
                } else if (i == 1) {
                    pressed = true;
                    panel.dealHandler.dispatch(30011, this);
                    MyGame.restartFlag = true;
                } else {
                    // Ends the JVM at once with status 0, so nothing after this line runs.
                    System.exit(0);
                }
            }
        }

        return true;
    }

    @Override
    public final boolean onTap(int x, int y) {
        short pose[] = ResourceCache.getIndexPose(22);
        short buttonPose[] = ResourceCache.getIndexPose(23);
        for (int i = 0; i < 3; i++) {
            if (DataUtil.overlaps(
                    x,
                    y,
                    2,
                    2,
                    posX + (pose[2] - buttonPose[2]) / 2,
                    posY + -50 + 90 * i + 90,
                    buttonPose[2], buttonPose[3])) {
                // Only one FrameEffect runs at a time: a tap while the panel already holds a
                // dialog adds nothing. onTap returns false in every case.
                if (!panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX
                            + (pose[2] - buttonPose[2]) / 2, posY + -50 + 90
                            * i + 90, 23 + 1 + i, this);
                    panel.addDialog(effect);
                }
            }
        }
        return false;
    }
}

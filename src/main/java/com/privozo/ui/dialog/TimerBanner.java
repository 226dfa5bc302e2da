/*
 * Draws a banner (icon 53) centred horizontally at the top of the screen, showing store.ints[2] in
 * number style 72, with one of two icon layouts chosen by toggled. Each paint counts up stepCount,
 * and only once it reaches maxSteps does a tap inside the banner dispatch event 1017.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.GameController;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class TimerBanner extends Widget {
    MyGame game;
    public boolean toggled;

    @Override
    public final void init() {
        game = new MyGame();
        short pose[] = ResourceCache.getIndexPose(53);

        posX = (getScreenWidth() - pose[2]) / 2;
        posY = 0;
        width = pose[2];
        height = pose[3];
        // With maxSteps at 10, ten paintAt calls must pass before taps are hit-tested.
        maxSteps = 10;
    }

    @Override
    public final void paint(Painter g) {
        paintAt(g, posX, posY);
    }

    @Override
    public final void paintAt(Painter g, int x, int y) {
        if (stepCount < maxSteps) {
            stepCount++;
        }
        DrawUtil.drawIconAt(g, 53, x, y);
        // When toggled, icon 54 sits at x+40 and the number at x+225; otherwise icon 55 sits at
        // x+15 and the number at x+200.
        if (toggled) {
            DrawUtil.drawIconAt(g, 54, x + 40, y + 190);
            DrawUtil.drawNumber(g, GameController.store.ints[2], 72, x + 200 + 25, y + 190 + 48);
        } else {
            DrawUtil.drawIconAt(g, 55, x + 15, y + 190);
            DrawUtil.drawNumber(g, GameController.store.ints[2], 72, x + 200, y + 190 + 48);
        }
    }

    @Override
    public final boolean onTap(int x, int y) {
        // taps are ignored until the banner has been shown for maxSteps frames
        if (stepCount < maxSteps) {
            return true;
        } else {
            if (DataUtil.isNear(x, y, posX, posY, width, height)) {
                panel.dealHandler.dispatch(1017, this);
            }

            return false;
        }
    }
}

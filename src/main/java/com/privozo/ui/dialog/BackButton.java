/*
 * Shows icon 57 centred on a black full-screen backdrop. A tap in the bottom-right 240×180 area
 * starts the SDK set-up when GameManager.sdkMain is set, and otherwise calls
 * MainMenuScreen.beginGame().
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.GameCore;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.com.GameManager;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class BackButton extends Widget {

    @Override
    public final void init() {
        // Centres the icon using the pose's width (pose[2]) and height (pose[3]); a 480-wide
        // screen and a 200-wide pose give posX 140.
        short pose[] = ResourceCache.getIndexPose(57);
        posX = (getScreenWidth() - pose[2]) / 2;
        posY = (getScreenHeight() - pose[3]) / 2;
        width = pose[2];
        height = pose[3];
    }

    @Override
    public final void paint(Painter g) {
        DrawUtil.fillRectColor(g, 0, 0, GameCore.lastWidth, GameCore.lastHeight, 0x000000);
        paintAt(g, posX, posY);
    }

    @Override
    public final void paintAt(Painter g, int x, int y) {
        DrawUtil.fillRectColor(g, 0, 0, GameCore.lastWidth, GameCore.lastHeight, 0x000000);
        DrawUtil.drawIconAt(g, 57, x, y);
    }


    @Override
    public final boolean onTap(int x, int y) {
        // tap area in the bottom-right corner of the screen
        if (DataUtil.isNear(x, y, getScreenWidth() - 240, getScreenHeight() - 180, 240, 180)) {
            if(GameManager.sdkMain != null){
                GameManager.sdkMain.initSdk();
            }else{
                MainMenuScreen.beginGame();
            }
        }
        // Returns true whether or not the tap hit the corner area.
        return true;
    }
}

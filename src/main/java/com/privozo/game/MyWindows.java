/*
 * Window callback that sets a reference size from DataUtil.state on open, shrinks the canvas by
 * the reported margins off the "And" platform, and clamps the screen size to the reference on
 * close.
 */
package com.privozo.game;

import com.privozo.game.com.GameManager;
import com.privozo.game.com.SdkCallback;
import com.privozo.util.DataUtil;

/**
 * 自定义回调窗口类
 */
public class MyWindows extends SdkCallback {

    @Override
    public final void onOpen() {
        // States other than 0 and 3 keep the previous lastWidth and lastHeight.
        switch (DataUtil.state) {
            case 0:
                GameCore.lastWidth = 960;
                GameCore.lastHeight = 540;
                break;
            case 3:
                GameCore.lastWidth = 480;
                GameCore.lastHeight = 320;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResult(int x, int y) {
        if (!GameManager.platform.equals("And")) {
            if (x < GameCore.lastWidth) {
                // With lastWidth 960 and x 60, canvasWidth becomes 900; an x of 960 or more leaves
                // it unchanged.
                GameCore.canvasWidth = GameCore.lastWidth - x;
            }
            if (y < GameCore.lastHeight) {
                GameCore.canvasHeight = GameCore.lastHeight - y;
            }
        }
    }

    @Override
    public final void onClose() {
        if (GameCore.screenWidth > GameCore.lastWidth) {
            GameCore.screenWidth = GameCore.lastWidth;
        }
        if (GameCore.screenHeight > GameCore.lastHeight) {
            GameCore.screenHeight = GameCore.lastHeight;
        }
    }
}

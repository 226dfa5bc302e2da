/*
 * Gdx platform controller: initGame registers this object as GameManager.sceneHandler, builds
 * GameCore and loads resources, then asks the game thread for a restart; runCommand maps incoming
 * key events to unpausing, UI dispatches, volume, application pause or resume, and
 * GameCore.onKeyDown. Host features such as URLs and memory go through androidBridge, which
 * forwardToAndroid sets when the named class yields a GameHost.
 */
package com.privozo.game;

import com.privozo.data.ResourceCache;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.FontManager;

public class GameControl_Gdx extends GameManager {

    public static void forwardToAndroid(Object payload) {
        Object o = newInstance("com.privozo.android.MyAndroid");
        // Otherwise androidBridge keeps its earlier value, and while it is null
        // getAvailableMemoryMb returns -1 and openUrl does nothing.
        if (o instanceof GameHost) {
            (androidBridge = (GameHost) o).setActivity(payload);
        }
    }

    public static GameApplication listener = null;
    public static GameHost androidBridge = null;
    public static ScreenHolder gameState = new ScreenHolder();

    public final void initGame() {
        sceneHandler = this;
        platform = "Gdx";
        fastMode = true;
        loadSdkModules();
        GameCore.instance = new GameCore();
        ResourceCache.loadAll();
        initPlatformInfo();
        gauge.reset();
        // The restart is requested only after resources and font metrics exist.
        GameCore.gameThread.setStateAndData(GameThread.STATE_RESTART_GAME, null);
        // Font metrics are read again after the restart request.
        initPlatformInfo();
    }

    public int lastEvent = 0;

    @Override
    public final void runCommand(int event) {
        // While paused, these events only unpause; the music stays paused. Otherwise the dispatched event
        // depends on whether a GameController is showing.
        if (event == 4 || event == 131) {
            if (GameCore.paused) {
                GameCore.paused = false;
                DataUtil.vibrateOn = false;
                BaseScene.stopAllSounds();
            } else {
                if (GameCore.getInstance().currentScreen instanceof GameController) {
                    GameCore.getInstance().currentScreen.ui.dealHandler.dispatch(30014, null);
                } else {
                    GameCore.getInstance().currentScreen.ui.dealHandler.dispatch(30015, null);
                }
            }
        } else if (event == 82) {
            // Event 82 unpauses like 4 and 131, but when not paused it always dispatches 30017.
            if (GameCore.paused) {
                GameCore.paused = false;
                DataUtil.vibrateOn = false;
                BaseScene.stopAllSounds();
            } else {
                GameCore.getInstance().currentScreen.ui.dealHandler.dispatch(30017, null);
            }
        } else if (event == 24) {
            soundManager.volumeUp();
        } else if (event == 25) {
            soundManager.volumeDown();
        } else if (event == 61) {
            // Event 61 toggles the application: pause while running, resume otherwise; listener
            // must be set by then.
            if (GameApplication.running) {
                listener.pause();
            } else {
                listener.resume();
            }
        } else {
            GameCore.onKeyDown(event);
        }
    }

    @Override
    public final void openUrl(String url) {
        // Strings shorter than 3 characters are ignored.
        if (url.length() >= 3 && androidBridge != null) {
            androidBridge.openUrl(url);
        }
    }

    @Override
    public final int getAvailableMemoryMb() {
        // -1 without a bridge, so the check for more than 90 in MyThread.prepare never passes then.
        return androidBridge != null ? androidBridge.getAvailableMemoryMb() : -1;
    }

    @Override
    public final void pauseGame() {
        GameCore.paused = true;
        soundManager.pauseMusic();
    }

    @Override
    public final void exitGame() {
        // Music is released first, since nothing after System.exit runs.
        this.soundManager.releaseMusic();
        System.exit(0);
    }

    private static void initPlatformInfo() {
        DataUtil.font = FontManager.getInstance();
        DataUtil.charWidth = FontManager.stringWidth("会");
        // The height is cast to byte, so a value above 127 would wrap.
        DataUtil.fontHeight = (byte) FontManager.getFontHeight();
    }
}

/*
 * Game thread hooks for loading and stage changes: prepare picks the frame rate and the first
 * screen from the current page data, load swaps in gameplay images and animations and installs a
 * GameController, and onRun advances the stage counter in GameController.store.ints[0], reloading
 * image pairs when the stage falls into a different three-stage phase.
 */
package com.privozo.game;

import com.privozo.data.ResourceCache;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;

/**
 * <回调线程类>主要是 加载 和 准备 页面使用
 */
public class MyThread extends GameThread {

    @Override
    public final void onRun() {
        GameCore.getInstance().currentScreen.ui.removeTop();
        MyGame.state = 1;
        // Phase is 0 for counter values 1-3, 1 for 4-6 and 0 again for 7-9; moving from 3 to 4
        // flips it, so 93-96 are unloaded and then 95 and 96 loaded.
        int previousPhase = (GameController.store.ints[0] - 1) / 3 % 2;
        GameController.store.ints[0]++;
        if (previousPhase != (GameController.store.ints[0] - 1) / 3 % 2) {
            int[] ids = {93, 94, 95, 96};
            for (byte i = 0; i < ids.length; i++) {
                ResourceCache.unloadImage(ids[i]);
            }
            if ((GameController.store.ints[0] - 1) / 3 % 2 == 1) {
                ids = new int[]{95, 96};
                for (byte i = 0; i < ids.length; i++) {
                    ResourceCache.loadIndexedImage(ids[i], null);
                }
            } else {
                ids = new int[]{93, 94};
                for (byte i = 0; i < ids.length; i++) {
                    ResourceCache.loadIndexedImage(ids[i], null);
                }
            }
        }
        // The handler update and stage advance run after the counter and images match the new
        // stage.
        GameController.handler.onUpdate();
        MyGame.advanceStage();
        GameManager.gauge.reset();
        GameManager.specialUi.start(-1, (byte) 2);
    }

    @Override
    public final void load() {
        BaseScene.stopSound(2);
        ResourceCache.unloadImage(57);
        ResourceCache.unloadImage(57);
        ResourceCache.loadIndexedImage(5, null);
        ResourceCache.loadIndexedImage(7, null);
        ResourceCache.loadIndexedImage(87, null);
        ResourceCache.loadIndexedImage(89, null);
        ResourceCache.loadIndexedImage(93, null);
        ResourceCache.loadIndexedImage(95, null);
        ResourceCache.loadIndexedImage(1639, null);
        ResourceCache.loadIndexedImage(1640, null);
        ResourceCache.loadIndexedImage(1641, null);
        // State 0 loads 1602, images 600-608 and 0-7; other states load 600-607, 0-4 and 7-9,
        // leaving out 5 and 6.
        if (DataUtil.state == 0) {
            ResourceCache.loadIndexedImage(1602, null);
            for (int i = 0; i < 9; i++) {
                ResourceCache.loadImage(i + 600, null);
            }
            for (int i = 0; i < 8; i++) {
                ResourceCache.loadImage(i + 0, null);
            }
        } else {
            for (int i = 0; i < 8; i++) {
                ResourceCache.loadImage(i + 600, null);
            }
            for (int i = 0; i < 5; i++) {
                ResourceCache.loadImage(i + 0, null);
            }
            ResourceCache.loadImage(7, null);
            ResourceCache.loadImage(8, null);
            ResourceCache.loadImage(9, null);
        }
        // Animations 0 through 276 are fetched up front.
        for (int i = 0, j = 277; i < j; i++) {
            ResourceCache.getAnim(i);
        }
        // The bound is 0 and the test is <=, so image 4000 loads exactly once.
        for (int i = 0, j = 0; i <= j; i++) {
            ResourceCache.loadImage(4000, null);
        }
        ResourceCache.loadIndexedImage(728, null);
        DataUtil.fullScreen = true;
        // The new screen is current before onResume runs.
        GameCore.getInstance().setCurrentScreen(new GameController());
        GameController.onResume();
    }

    @Override
    public final void prepare() {
        // 50 fps needs both more than 90 MB available and state 3.
        if (GameManager.sceneHandler.getAvailableMemoryMb() > 90 && DataUtil.state == 3) {
            GameCore.targetFps = 50;
        }
        // Byte 0 of the current page's data chooses the main menu when 0 and the intro otherwise.
        byte key = ResourceCache.pageData[GameManager.currentIndex].bytes[0];
        ResourceCache.loadIndexedImage(88, null);
        if (key == 0) {
            MainMenuScreen menu = new MainMenuScreen();
            // The menu is updated once before it becomes the current screen.
            menu.onUpdate();
            GameCore.getInstance().setCurrentScreen(menu);
        } else {
            GameCore.getInstance().setCurrentScreen(new IntroScreen());
        }
    }

}

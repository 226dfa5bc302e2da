package com.privozo.game;

import com.privozo.engine.Sprite2;
import com.privozo.game.com.GameManager;
import com.privozo.ui.TaskManager;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

import java.util.Vector;

/**
 * 场景操作
 */
public class BaseScene {
    /**
     * Base for scenes: every hook is empty, and subclasses override only what they need.
     */
    public boolean active = false;
    public short minWorldX;
    public short minWorldY;
    public short width = 0;
    public short height = 0;
    public static long elapsedTime = 0L;

    /**
     * Plays at once, while stopSound stops. Both gate ids below 100 on soundOn, and ids of 100
     * or more on musicOn plus fastMode.
     */
    public static void playSound(int sound) {
        //判断是否可播放
        if ((!DataUtil.soundOn || sound >= 100) && (!DataUtil.musicOn || sound <= 99) && (sound <= 99 || GameManager.fastMode)) {
            GameManager.soundManager.play(sound);
        }
    }

    public static void stopSound(int sound) {
        //判断是否可播放
        if ((!DataUtil.soundOn || sound >= 100) && (!DataUtil.musicOn || sound <= 99) && (sound <= 99 || GameManager.fastMode)) {
            GameManager.soundManager.stop(sound);
        }
    }

    public static void stopAllSounds() {
        GameManager.soundManager.stopAll();
    }

    public static void resumeSounds() {
        GameManager.soundManager.resumeMusic();
    }

    public final void layoutUi() {
        ui.attachScene(this, false);
    }

    protected void onCommand(int state) {
    }

    protected void onPointerDown(int x, int y) {
    }

    protected void onDrag(int x, int y, int data) {
    }

    public Vector items = new Vector();

    public void onRender(Sprite2 g2) {
    }

    public void onInput(Painter p) {
    }

    public void onUpdate() {
    }

    protected void onPointerUp(int x, int y) {
    }

    protected void onPointerMove(int x, int y, int data) {
    }

    public final void handleInput(Painter p) {
        // The subclass sees input before the TaskManager does.
        this.onInput(p);
        this.dispatchInput(p);
    }

    protected void onShow() {
    }

    protected void onPointerCancel(int x, int y) {
    }

    public TaskManager ui = new TaskManager();

    public void dispatchInput(Painter p) {
        // ui is public and may have been set to null.
        if (this.ui != null) {
            this.ui.update(p);
        }
    }

    public void onHide() {
    }

    public final void sendEvent(int state) {
        // ui must be non-null here.
        this.ui.dealHandler.dispatch(state, null);
    }

    public void onDispose() {
    }

    public final void dispose() {
        // The subclass cleans up first, while ui is still usable.
        this.onDispose();
        if (this.ui != null) {
            this.ui.peekTop();
        }
    }

}

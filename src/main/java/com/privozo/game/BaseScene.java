/*
 * Base for game scenes: the final paint and tick run a subclass hook and then the TaskManager in
 * ui, the empty on* methods are input and lifecycle hooks for subclasses, and static helpers route
 * sound calls to GameManager.soundManager behind the settings flags.
 */
package com.privozo.game;

import com.privozo.engine.BaseSprite;
import com.privozo.game.com.GameManager;
import com.privozo.ui.TaskManager;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

import java.util.Vector;

/**
 * 场景操作
 */
public class BaseScene {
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
            // As written, an id below 100 passes only while soundOn is false, and an id of 100 or
            // more only while musicOn is false and fastMode is true.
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

    /**
     * Hands this scene to its own TaskManager with false as the flag.
     */
    public final void layoutUi() {
        ui.attachScene(this, false);
    }

    protected void onKeyDown(int keyCode) {
    }

    protected void onRelease(int x, int y) {
    }

    protected void onRelease(int x, int y, int pointer) {
    }

    public Vector items = new Vector();

    public void onSpriteEnd(BaseSprite sprite) {
    }

    public void onPaint(Painter p) {
    }

    public void onUpdate() {
    }

    protected void onDragged(int x, int y) {
    }

    protected void onDragged(int x, int y, int pointer) {
    }

    public final void paint(Painter p) {
        // The subclass draws before the TaskManager does.
        this.onPaint(p);
        this.paintOverlay(p);
    }

    protected void onKeyUp() {
    }

    protected void onTap(int x, int y) {
    }

    public TaskManager ui = new TaskManager();

    public void paintOverlay(Painter p) {
        if (this.ui != null) {
            // The overlay is drawn through ui.update with the same painter, so it lands on top of
            // what onPaint drew.
            this.ui.update(p);
        }
    }

    public void onHide() {
    }

    public final void sendEvent(int state) {
        // The state goes to the dispatcher as the event, with no payload.
        this.ui.dealHandler.dispatch(state, null);
    }

    public void onTick() {
    }

    public final void tick() {
        // The subclass ticks first, while ui is still usable.
        this.onTick();
        if (this.ui != null) {
            // Its result, if any, is not used here.
            this.ui.peekTop();
        }
    }

}

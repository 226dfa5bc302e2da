package com.privozo.game;

import com.privozo.engine.BaseSprite;
import com.privozo.ui.TaskManager;
import com.privozo.util.Painter;

/**
 * Game-specific callbacks invoked by the game controller.
 */
public abstract class GameCallback {
    /**
     * Set by GameController when it installs a callback. It stays null until then.
     */
    public static BaseScene current = null;

    public static void setCurrent(BaseScene s) {
        current = s;
    }

    public abstract void onHide();

    public abstract boolean isBusy();

    /**
     * Optional hooks do nothing by default. GameController calls onRelease on release and onDrag on
     * drag.
     */
    public void onRelease(int x, int y, int pointer) {}

    public abstract void onUpdate();

    public void onOpen(BaseSprite sprite) {}

    public void onDrag(int x, int y, int pointer) {}

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRenderOverlay(Painter h);

    public abstract void onOpen(TaskManager uim);

    public abstract void onRender(Painter h);

    public abstract void onTap(int x, int y);
}

/*
 * Shows a splash icon (pose 52) centred at the top of the screen and plays animation 214 over it.
 * init sizes the widget from pose 52, picks one of two player types for the animation and records
 * the start time. paint draws the icon, then steps the animation at most once per 50 ms while a
 * 70-paint countdown runs. update drops cached image 52, and onTap ignores taps until stepCount
 * reaches maxSteps, then dispatches command 1008.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class IntroScreen extends Widget {
    MyGame game;
    public boolean ready;
    /**
     * Static, so every instance shares one animation and each init replaces it.
     */
    public static BaseSprite animation;
    public int framesLeft;
    public long lastFrameTime;
    static {
        IntroScreen.animation = null;
    }
    
	public IntroScreen() {
        this.lastFrameTime = 0L;
    }
    
	@Override
	public final void init() {
        this.game = new MyGame();
        final short[] pose = ResourceCache.getIndexPose(52);
        // Centres the icon: for example, a screen width of 480 and a pose width of 200 give posX =
        // 140.
        this.posX = (getScreenWidth() - pose[2]) / 2;
        this.posY = 0;
        this.width = pose[2];
        this.height = pose[3];
        this.ready = false;
        BaseSprite anim;
        // An entry of -1 in row 214 of the first table selects AnimatedSprite over StageData; any
        // other value selects AnimationPlayer over FrameData.
        if (ResourceCache.getFirstCls(0).shortRows[214][0] == -1) {
            anim = new AnimatedSprite((StageData)ResourceCache.getAnim(214));
        }
        else {
            anim = new AnimationPlayer((FrameData)ResourceCache.getAnim(214));
        }
        anim.attach(null, (short)1);
        anim.setPosition(GameCore.viewportWidth / 2, GameCore.viewportHeight / 2);
        IntroScreen.animation = anim;
        this.lastFrameTime = System.currentTimeMillis();
        // Counts paints, not animation steps, so over the 70 paints the animation advances only on
        // those more than 50 ms after the last advance.
        this.framesLeft = 70;
    }
    
	@Override
	public final void paint(final Painter painter) {
        this.paintAt(painter, this.posX, this.posY);
        if (this.framesLeft > 0) {
            if (System.currentTimeMillis() - this.lastFrameTime > 50L) {
                IntroScreen.animation.advance();
                this.lastFrameTime = System.currentTimeMillis();
            }
            --this.framesLeft;
        }
        // Runs on every paint, so once framesLeft reaches 0 the animation stays on its last frame.
        IntroScreen.animation.drawAt(painter, this.posX + 240, GameCore.viewportWidth / 2 - 90, (byte)0);
    }
    
	@Override
	public final void paintAt(final Painter painter, final int x, final int y) {
        // stepCount rises once per paint until it reaches maxSteps. onTap uses it to
        // hold back input.
        if (this.stepCount < this.maxSteps) {
            ++this.stepCount;
        }
        DrawUtil.drawIconAt(painter, 52, x, y);
    }
    
	@Override
	public final void update() {
        ResourceCache.images[52] = null;
    }
    
	@Override
	public final boolean onTap(final int x, final int y) {
        // Input is absorbed until maxSteps paints have passed. After that, a selection sends
        // command 1008 and returns false.
        if (this.stepCount < this.maxSteps) {
            return true;
        }
        panel.dealHandler.dispatch(1008, this);
        return false;
    }
}

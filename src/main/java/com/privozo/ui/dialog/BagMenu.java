/*
 * Shows a full-screen countdown panel whose timer is advanced inside paintAt rather than update,
 * and which sends command 1017 once to the panel's handler when the count runs low. The value in
 * store.ints[14] chooses between two layouts and two input behaviours. Above 1, it shows two
 * stored counts and a centred confirm button; otherwise it shows a notice with left and right
 * buttons. onTap only plays a sound and adds a FrameEffect when the panel has no dialog yet, while
 * onPointerReleased changes the store, MyGame state or panel handler.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 倒计时菜单组件
 * <p>
 * 显示一个带倒计时的全屏界面，并根据存储的数值显示不同的选项。
 * 倒计时结束时自动触发命令 1017。
 * <p>
 */
public final class BagMenu extends Widget {

    /**
     * 上次计时的时间戳
     */
    public long startTime = 0L;

    /**
     * 倒计时
     */
    int timeLeft;

    /**
     * 是否过期
     */
    boolean expired;

    /**
     * 过期命令是否已触发
     */
    int expireFired;

    MyGame game;

    public BagMenu() {
    }



    /**
     * 初始化此组件，计算其位置和尺寸。
     * <p>
     * 读取编号为92的资源尺寸，并启动一个 9 秒的倒计时。
     */
    @Override
    public final void init() {

        this.game = new MyGame();

        // Indexes 2 and 3 of the pose array serve as width and height, so the panel sits at the
        // origin with resource 92's size.
        final short[] pose = ResourceCache.getIndexPose(92);
        this.posX = 0;
        this.posY = 0;
        this.width = pose[2];
        this.height = pose[3];

        // Milliseconds; paintAt counts this down in steps of 1000, so the display starts at 9.
        this.timeLeft = 9000;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final void paint(Painter g) {
        this.paintAt(g, posX, posY);
    }

    @Override
    public final void paintAt(Painter g, int x, int y) {

        // The overlay covers the whole viewport whatever x and y are passed in.
        DrawUtil.fillOverlay(g, GameCore.viewportWidth, GameCore.viewportHeight, 0, 70);

        final short[] headerPose = ResourceCache.getIndexPose(103);
        DrawUtil.drawIconAt(g, 103, (GameCore.viewportWidth-headerPose[2]) / 2, 70);

        // 剩余秒数
        final short[] digitPose = ResourceCache.getIndexPose(104);
        // timeLeft/1000 is integer division, so 9000 shows 9 and 1500 shows 1. The x centres one
        // tenth of resource 104's width: a viewport of 800 and a width of 300 give (800-30)/2 =
        // 385.
        DrawUtil.drawNumber(g, timeLeft/1000, 104, (GameCore.viewportWidth-digitPose[2]/10) / 2, 180);

        // 简洁的定时器
        if (System.currentTimeMillis() - startTime > 1000) {
            // The countdown only advances while the menu is painted, and by at most one step per
            // paint once more than 1000 ms have passed, so slow frames stretch it rather than skip
            // steps. From 9000, the eighth step reaches 1000 and triggers expiry.
            this.timeLeft-=1000;
            this.startTime = System.currentTimeMillis();
        }

        //剩余不超过1秒时标记过期
        if (timeLeft <= 1000 && !expired) {
            expired = true;
        }

        // expireFired stays 1 after the first dispatch, so later frames, which still see expired
        // as true, do not send 1017 again.
        if (expired && expireFired == 0) {
            this.panel.dealHandler.dispatch(1017, this);
            expireFired = 1;
        }

        // The layout depends on store value 14 being above 1. onPointerReleased and onTap
        // test the same condition and must stay in step.
        if (GameController.store.ints[14] > 1) {
            //1. 图标
            DrawUtil.drawIconAt(g, 121, 300, GameCore.viewportHeight-240);
            DrawUtil.drawIconAt(g, 122, 400, GameCore.viewportHeight-235);
            DrawUtil.drawIconAt(g, 123, 490, GameCore.viewportHeight-220);

            //2. 数值
            DrawUtil.drawNumber(g, GameController.store.ints[14], 124, 450, GameCore.viewportHeight-220);
            DrawUtil.drawNumber(g, GameController.store.ints[15], 124, 520, GameCore.viewportHeight-220);

            //3. 确认
            final short[] confirmPose = ResourceCache.getIndexPose(125);
            // onTap rebuilds this same x and y to hit-test the confirm button, so both places must
            // change together.
            DrawUtil.drawIconAt(g, 125, (GameCore.viewportWidth-confirmPose[2]) / 2, GameCore.viewportHeight-130);

        } else {
            //1. 声明文字
            final short[] noticePose = ResourceCache.getIndexPose(126);
            DrawUtil.drawIconAt(g, 126, (GameCore.viewportWidth-noticePose[2]) / 2, GameCore.viewportHeight-250);

            // 2. 左侧按钮
            DrawUtil.drawIconAt(g, 73, 250, GameCore.viewportHeight-130);

            // 3. 右侧按钮
            DrawUtil.drawIconAt(g, 21, GameCore.viewportWidth-350, GameCore.viewportHeight-130);

        }

    }

    /**
     * Empty because all timing work happens in paintAt.
     */
    @Override
    public final void update() {
    }

    @Override
    public final boolean onPointerReleased(final int x, final int y) {

        // In this layout any release, wherever it lands, takes one from store.ints[14], sets
        // pressed, puts MyGame.state to 2 and writes 600000 into store.ints[1]; no hit test is
        // done.
        if (GameController.store.ints[14] > 1) {
            GameController.store.ints[14]--;
            this.pressed = true;
            MyGame.state = 2;
            GameController.store.ints[1] = 600000;

        } else {

            // Both buttons are hit-tested with the size of resource 21, including the left one
            // drawn as icon 73, using a 2x2 box at the pointer.
            final short[] buttonPose = ResourceCache.getIndexPose(21);

            if (DataUtil.overlaps(x, y, 2, 2, 250, GameCore.viewportHeight-130, buttonPose[2], buttonPose[3])) {
                // Strictly more than 1000 is needed: with exactly 1000 stored the release does
                // nothing, and with 1500 it leaves 500 and resets the game.
                if (GameController.store.ints[6] > 1000) {
                    GameController.store.ints[6] -= 1000;
                    this.pressed = true;
                    MyGame.resetGame();
                }

            } else if (DataUtil.overlaps(x, y, 2, 2, GameCore.viewportWidth-350, GameCore.viewportHeight-130, buttonPose[2], buttonPose[3])) {
                // The right button neither sets pressed nor changes the store; it only hands
                // command 1018 to the panel handler.
                this.panel.dealHandler.dispatch(1018, this);
            }

        }

        // Reports every release as handled, hit or not.
        return true;
    }

    @Override
    public final boolean onTap(int x, int y) {

        final short[] confirmPose = ResourceCache.getIndexPose(125);

        if (GameController.store.ints[14] > 1) {
            if (DataUtil.overlaps(x, y, 2, 2, (GameCore.viewportWidth-confirmPose[2]) / 2, GameCore.viewportHeight-130, confirmPose[2], confirmPose[3])) {
                BaseScene.playSound(120);
                // The effect is added only when the panel holds no dialog, so repeated taps during
                // an effect play the sound but do not stack effects.
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, (GameCore.viewportWidth-confirmPose[2]) / 2, GameCore.viewportHeight-130,
                            125, this);
                    this.panel.addDialog(effect);
                }
            }

        } else {

            final short[] buttonPose = ResourceCache.getIndexPose(21);

            if (DataUtil.overlaps(x, y, 2, 2, 250, GameCore.viewportHeight-130, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(120);
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, 250, GameCore.viewportHeight-130,
                            73, this);
                    this.panel.addDialog(effect);
                }
            } else if (DataUtil.overlaps(x, y, 2, 2, GameCore.viewportWidth-350, GameCore.viewportHeight-130, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, GameCore.viewportWidth-350, GameCore.viewportHeight-130,
                            21, this);
                    this.panel.addDialog(effect);
                }
            }
        }

        // Returns false whether or not a button was hit.
        return false;
    }

}

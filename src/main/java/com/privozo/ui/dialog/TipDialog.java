/*
 * Shows a confirmation dialog with a checkbox. init centres the background image and places the
 * button in the bottom-right corner and the checkbox mark in the bottom-left. A press on the
 * button plays a sound and may add an effect, and a press in the checkbox area toggles it. A
 * release on the button applies actionCode: it changes MyGame.state, writes a store flag when the
 * box is checked, sets pressed and closes the ad view. init must run before any paint or pointer
 * call, because the hit tests use the positions and sizes it computes. paintAt then keeps the
 * button's y position current.
 */
package com.privozo.ui.dialog;

import com.privozo.data.MapStorage;
import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 第二种确认对话框组件
 * <p>
 * 提供具有复选框的确认对话框。
 * <p>
 */
public final class TipDialog extends Widget {

    /**
     * Set only in the constructor; it selects what a release on the button does.
     */
    int actionCode = 0;

    /**
     * The background icon id, whose pose also gives the dialog's size in init.
     */
    int imageId = 0;

    int labelImageId = 0;

    int labelWidth = 0;

    int labelHeight = 0;

    /**
     * A fixed icon id for the checkbox mark, which is drawn only while checked is true.
     */
    int hintImageId = 242;

    int hintWidth = 0;

    int hintHeight = 0;

    /**
     * Index 0 holds the button position and index 1 the checkbox mark. The button hit tests read
     * index 0.
     */
    int[] xPos = new int[2];
    int[] yPos = new int[2];

    int[] origin = new int[2];


    // 复选框是否勾选
    boolean checked = false;

    /**
     * Counts presses since the last onTouchEnd.
     */
    int clickCount = 0;

    MyGame game;

    /**
     * 通用构造函数，初始化组件
     * <p>
     * 根据传入的动作代码（actionCode）和图标ID（imageId）来初始化对话框的内容。
     *
     * @param pGame      游戏对象
     * @param pActionCode 动作代码，用于标识点击确认按钮时执行的逻辑
     * @param pImageId    背景图标ID
     */
    public TipDialog(final MyGame pGame, final int pActionCode, final int pImageId) {
        super();
        this.game = pGame;
        this.actionCode = pActionCode;
        this.imageId = pImageId;

        // The button image is always 70; only the background image comes from the caller.
        this.labelImageId = 70;

    }

    /**
     * 初始化组件，计算其位置和尺寸。
     * <p>
     * 根据 'imageId' 加载背景图像数据，并计算按钮和复选框标记的位置。
     */
    @Override
    public final void init() {
        // 加载背景图像数据
        final short[] pose = ResourceCache.getIndexPose(this.imageId);
        System.out.println("data="+pose);
        //屏幕居中
        this.posX = (getScreenWidth() - pose[2]) / 2;
        // For example, a screen 320 high with a background 200 high gives posY = 60.
        this.posY = (getScreenHeight() - pose[3]) / 2;

        // origin keeps the centered position from init. The checkbox hit area in onTap is
        // measured from it, not from xPos or yPos.
        this.origin[0]=this.posX;
        this.origin[1]=this.posY;
        // The width and height set here are reused by every later layout and hit-test calculation.
        this.width = pose[2];
        this.height = pose[3];

        // 加载标签（按钮）图像数据
        final short[] labelPose = ResourceCache.getIndexPose(this.labelImageId);

        // 标签（按钮）尺寸
        this.labelWidth = labelPose[2];
        this.labelHeight = labelPose[3];

        // 确认按钮固定在右下角
        this.xPos[0] = ((GameCore.viewportWidth-this.width) >> 1) + this.width-this.labelWidth-20;
        // For example, a viewport 480 wide, a dialog 300 wide and a button 80 wide give xPos[0] =
        // 90 + 300 - 80 - 20 = 290.
        this.yPos[0] = ((GameCore.viewportHeight-this.height) >> 1) + this.height-this.labelHeight-20;

        // 加载复选框标记图像数据
        final short[] hintPose = ResourceCache.getIndexPose(this.hintImageId);

        // 复选框标记尺寸
        this.hintWidth = hintPose[2];
        // The mark's size is used only to place it vertically, both here and in paintAt.
        this.hintHeight = hintPose[3];

        // 复选框标记固定在左下角
        this.xPos[1] = ((GameCore.viewportWidth-this.width) >> 1) + 30;
        // The checkbox mark sits 30 px in from the dialog's left edge and 20 px above its bottom.
        this.yPos[1] = ((GameCore.viewportHeight-this.height) >> 1) + this.height-this.hintHeight-20;

    }

    @Override
    public final void paint(final Painter g) {
        this.paintAt(g, this.posX, this.posY);
    }

    @Override
    public final void paintAt(final Painter g, final int x, final int y) {
        // 绘制背景
        DrawUtil.drawIconAt(g, this.imageId, x, y);
        // 绘制标签（按钮），固定在右下角
        if (DataUtil.state == 0) {
            // yPos[0] is rewritten on every paint from the y passed in, so the hit test follows
            // where the button was last drawn. The bottom margin is 20 in layout 0 and 15
            // otherwise.
            this.yPos[0] = this.height+y-this.labelHeight-20;
            // The stored y and the drawn y come from the same formula, so the hit box matches the
            // image.
            DrawUtil.drawIconAt(g, this.labelImageId, this.xPos[0], this.height+y-this.labelHeight-20);
        } else {
            this.yPos[0] = this.height+y-this.labelHeight-15;
            // In any other layout the button sits 5 px lower than in layout 0.
            DrawUtil.drawIconAt(g, this.labelImageId, this.xPos[0], this.height+y-this.labelHeight-15);
        }

        // 通过'checked'变量决定是否绘制复选框标记
        if (this.checked) {
            // 绘制复选框标记，固定在左下角
            DrawUtil.drawIconAt(g, this.hintImageId, this.xPos[1]-5, this.height+y-this.hintHeight-20);
        }
    }

    @Override
    public final boolean onPointerReleased(final int x, final int y) {

        // Only a release inside the button acts. Codes -5..-1 each set a state and, if checked,
        // write 1 to a store flag: -5 to 25, -4 to 22, -3 to 23, -2 to 5, -1 to 24. These flags
        // are only ever set here, never cleared.
        if (DataUtil.isNear(x, y, this.xPos[0], this.yPos[0], this.labelWidth, this.labelHeight)) {

            switch(this.actionCode) {
                case -5: {
                    // Cases -5, -3, -2 and -1 return to the saved state, and they differ only in
                    // which flag they write.
                    MyGame.state = MyGame.savedState;
                    if (this.checked) {
                        GameController.store.ints[25] = 1;
                    }
                    break;
                }
                case -4: {
                    // -4 goes to state 11 instead of the saved state.
                    MyGame.state = 11;
                    if (this.checked) {
                        GameController.store.ints[22] = 1;
                    }
                    break;
                }
                case -3: {
                    MyGame.state = MyGame.savedState;
                    if (this.checked) {
                        GameController.store.ints[23] = 1;
                    }
                    break;
                }
                case -2: {
                    MyGame.state = MyGame.savedState;
                    if (this.checked) {
                        GameController.store.ints[5] = 1;
                    }
                    break;
                }
                case -1: {
                    MyGame.state = MyGame.savedState;
                    if (this.checked) {
                        GameController.store.ints[24] = 1;
                    }
                    break;
                }
                // Other codes change no state but still set pressed and dismiss sdkMain.
                default:
                    break;
            }

            this.pressed = true;

            // sdkMain may be null, so the ad view is closed only when an SDK object exists.
            if (GameManager.sdkMain != null) {
                GameManager.sdkMain.closeAdView();
            }

        }
        // Returns true even for releases outside the button, so every release is consumed.
        return true;

    }

    @Override
    public final boolean onTap(final int x, final int y) {
        // clickCount rises with each press and is reset only by onTouchEnd. Repeated presses
        // with no movement between them are ignored after the first.
        this.clickCount++;
        // 计数复位前只响应第一次按下
        if (this.clickCount <= 1) {
            // 检测标签
            if (DataUtil.isNear(x, y, this.xPos[0], this.yPos[0], this.labelWidth, this.labelHeight)) {
                BaseScene.playSound(116);

                // An effect is shown only in layout states 0 and 3; other states get the sound
                // alone.
                switch(DataUtil.state) {
                    case 0: {
                        if (!this.panel.hasDialogs()) {
                            // In layout 0 the effect uses icon 13. It starts at the touch point
                            // and is aimed at the button position.
                            final FrameEffect effect = new FrameEffect(x, y, this.xPos[0], this.yPos[0],
                                    13, this);

                            this.panel.addDialog(effect);
                        }
                        break;
                    }
                    case 3: {
                        if (!this.panel.hasDialogs()) {
                            // Layout 3 builds the same effect, using icon 299 instead.
                            final FrameEffect effect = new FrameEffect(x, y, this.xPos[0], this.yPos[0],
                                    299, this);

                            this.panel.addDialog(effect);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // 检测复选框
            } else if (DataUtil.isNear(x, y, this.origin[0]+10, this.origin[1]+this.height-70, 70, 50)) {
                // Each toggle plays the sound and saves map 101 immediately, before the dialog is
                // confirmed.
                this.checked = this.checked ? false : true;
                // The checkbox hit area is measured from origin. With origin (90, 60) and a height
                // of 200, the 70 by 50 area is anchored at (100, 190).
                BaseScene.playSound(116);
                // Saving happens on every toggle, so two toggles save twice. The store flags
                // themselves change only when the button is released.
                MapStorage.saveMap(101);

            }
        }
        return true;
    }

    @Override
    public final boolean onTouchEnd(final int x, final int y) {
        // A move re-arms onTap for the next press.
        this.clickCount=0;
        // Always returns true.
        return true;
    }

    @Override
    public final boolean onKey(final int key, final int keyCode) {

        // Every key is consumed and ignored.
        return true;
    }

}

/*
 * Shows a centred box holding an icon plus confirm and cancel buttons, with positions chosen by
 * DataUtil.state. onTap gives feedback only: a sound and, when no dialog is open, a FrameEffect
 * over the hit button. onPointerReleased acts: confirm hands this widget's actionId to the panel
 * handler, and cancel sets pressed. Every hit box uses resource 21's size, tested with a 2x2 box
 * at the pointer against offsets from posX and posY.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 通用选项对话框组件
 * <p>
 *
 * 提供“确认”和“取消”按钮的对话框UI。
 * <p>
 */
public final class ListCommand extends Widget {


    /**
     * 初始化组件，计算其位置和尺寸。
     */
    @Override
    public final void init() {
        short[] pose = ResourceCache.getIndexPose(58);

        //以屏幕为中心
        posX = (getScreenWidth() - pose[2]) / 2;
        // Centres by halving the leftover screen space.
        posY = (getScreenHeight() - pose[3]) / 2;
        width = pose[2];
        height = pose[3];

    }

    /**
     * 按设置好的位置绘制组件。
     *
     * @param g 要绘制组件的画笔
     */
    @Override
    public final void paint(Painter g) {
        this.paintAt(g, posX, posY);
    }

    /**
     * Draws the frame and three icons at offsets that depend on DataUtil.state. The two button
     * offsets are repeated as literals in onPointerReleased and onTap, so all three places
     * must change together.
     */
    @Override
    public final void paintAt(Painter g, int x, int y) {
        DrawUtil.drawIconAt(g, 58, x, y);

        //根据布局状态选择按钮位置
        if (DataUtil.state == 0) {
            DrawUtil.drawIconAt(g, 101, x + 47, y + 39);
            DrawUtil.drawIconAt(g, 73, x + 120, y + 175);
            DrawUtil.drawIconAt(g, 21, x + 320, y + 175);

        } else {
            DrawUtil.drawIconAt(g, 101, x + 45, y + 40);
            DrawUtil.drawIconAt(g, 73, x + 20, y + 115);
            DrawUtil.drawIconAt(g, 21, x + 275, y + 113);

        }
    }

    /**
     * 处理指针在组件上的释放事件（通常是触摸或鼠标点击）。
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     * @return 事件是否被处理（总是 true）
     */
    @Override
    public final boolean onPointerReleased(int x, int y) {
        short[] buttonPose = ResourceCache.getIndexPose(21);

        //根据布局状态检测按钮
        if (DataUtil.state == 0) {
            // Confirm dispatches actionId but does not set pressed itself.
            if (DataUtil.overlaps(x, y, 2, 2, posX + 120, posY + 175, buttonPose[2], buttonPose[3])) {
                this.panel.dealHandler.dispatch(this.actionId, this);

            } else if (DataUtil.overlaps(x, y, 2, 2, posX + 320, posY + 175, buttonPose[2], buttonPose[3])) {
                this.pressed = true;
            }
        } else {
            // Releases in this layout test both buttons at y+115, while paintAt draws the cancel
            // icon at y+113.
            if (DataUtil.overlaps(x, y, 2, 2, posX + 20, posY + 115, buttonPose[2], buttonPose[3])) {
                this.panel.dealHandler.dispatch(this.actionId, this);

            } else if (DataUtil.overlaps(x, y, 2, 2, posX + 275, posY + 115, buttonPose[2], buttonPose[3])) {
                this.pressed = true;
            }
        }

        // Returns true even when no button was hit.
        return true;
    }

    /**
     * 处理指针按下：命中按钮时播放音效，并显示按钮的帧效果。
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     * @return 总是 true
     */
    @Override
    public final boolean onTap(int x, int y) {

        short[] buttonPose = ResourceCache.getIndexPose(21);

        //根据布局状态检测按钮
        if (DataUtil.state == 0) {
            if (DataUtil.overlaps(x, y, 2, 2, posX + 120, posY + 175, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX + 120, posY + 175,
                            73, this);
                    this.panel.addDialog(effect);
                }

            }

            // Unlike the other branches, this is a separate if, so a point inside both boxes is
            // tested against both; the hasDialogs guard lets only the first effect be added.
            if (DataUtil.overlaps(x, y, 2, 2, posX + 320, posY + 175, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX + 320, posY + 175,
                            79, this);
                    this.panel.addDialog(effect);
                }
            }

        } else {
            if (DataUtil.overlaps(x, y, 2, 2, posX + 20, posY + 115, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                // This layout uses effect icons 298 and 297 in place of 73 and 79.
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX + 20, posY + 115,
                            298, this);
                    this.panel.addDialog(effect);
                }

            } else if (DataUtil.overlaps(x, y, 2, 2, posX + 275, posY + 115, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX + 275, posY + 115,
                            297, this);
                    this.panel.addDialog(effect);
                }
            }

        }

        return true;
    }
}

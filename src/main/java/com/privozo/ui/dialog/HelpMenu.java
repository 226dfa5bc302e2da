/*
 * Shows a centred notice box with a single close button placed according to DataUtil.state. A tap
 * on the button plays a sound and adds a FrameEffect when no dialog is open. A release closes the
 * menu wherever it lands. Outside the main menu screen, a release also starts specialUi with 4 and
 * empties MyGame's targets, drawList and caught lists.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 提示菜单组件
 * <p>
 * 显示“该功能暂未开放”的提示，并提供一个关闭按钮。
 */
public final class HelpMenu extends Widget {


    MyGame game;

    public HelpMenu() {
        this.game = new MyGame();
    }


    /**
     * 初始化组件，计算其位置和尺寸。
     */
    @Override
    public final void init() {
        short[] pose = ResourceCache.getIndexPose(58);

        //以屏幕为中心
        this.posX = (getScreenWidth() - pose[2]) / 2;
        // Halves the leftover screen space. onTap tests against posX and posY, so the hit box
        // matches only when the menu is drawn through paint, not paintAt with other coordinates.
        this.posY = (getScreenHeight() - pose[3]) / 2;
        this.width = pose[2];
        this.height = pose[3];

    }

    /**
     * 按设置好的位置绘制组件。
     *
     * @param g 要绘制组件的画笔
     */
    @Override
    public final void paint(Painter g) {
        this.paintAt(g, this.posX, this.posY);
    }

    @Override
    public final void paintAt(Painter g, final int x, final int y) {
        DrawUtil.drawIconAt(g, 58, x, y);

        // The close button and text positions depend on the layout state. The button offsets must
        // match those tested in onTap.
        if (DataUtil.state == 0) {
            DrawUtil.drawIconAt(g, 21, x + 227, y + 174);
            DrawUtil.drawStringColored(g, "该功能暂未开放", x + 180, y + 50, 0xffcc00);
        } else {
            DrawUtil.drawIconAt(g, 21, x + 140, y + 113);
            DrawUtil.drawStringColored(g, "该功能暂未开放", x + 125, y + 50, 0xffcc00);
        }
    }


    @Override
    public final void update() {
    }

    @Override
    public final boolean onPointerReleased(int x, int y) {
        // No hit test is made, so any release sets pressed.
        if (GameCore.getInstance().currentScreen instanceof MainMenuScreen) {
            pressed = true;

        } else {
            pressed = true;
            GameManager.specialUi.start(4, (byte) 1);
            MyGame.targets.removeAllElements();
            MyGame.drawList.removeAllElements();
            MyGame.caught.removeAllElements();
        }

        return true;
    }

    @Override
    public final boolean onTap(int x, int y) {
        //获取按钮图标尺寸
        short[] buttonPose = ResourceCache.getIndexPose(21);

        if (DataUtil.state == 0) {
            // The hit box has resource 21's size at the same offsets paintAt uses for this layout.
            if (DataUtil.overlaps(x, y, 2, 2, posX + 227, posY + 174, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                // The effect uses icon 79 here and 297 in the other layout, not the drawn icon 21.
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX + 227, posY + 174,
                            79, this);
                    this.panel.addDialog(effect);
                }
            }
        } else {
            if (DataUtil.overlaps(x, y, 2, 2, posX + 140, posY + 113, buttonPose[2], buttonPose[3])) {
                BaseScene.playSound(116);
                if (!this.panel.hasDialogs()) {
                    FrameEffect effect = new FrameEffect(x, y, posX + 140, posY + 113,
                            297, this);
                    this.panel.addDialog(effect);

                }
            }
        }
        return true;
    }

}

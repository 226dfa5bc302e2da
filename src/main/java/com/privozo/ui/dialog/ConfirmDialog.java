/*
 * Draws a centred confirmation box over a dimmed screen and, when tapped, runs the confirm or
 * cancel action chosen by kind. Text placement depends on DataUtil.state, kind and, in some cases,
 * GameCore.debug and whether iconId is set. paint records the OK and cancel button positions each
 * time it runs, and onTap hit-tests against those recorded positions. Confirm either changes task,
 * bonus or store values and restores MyGame.savedState, or for kind 2 queues an ActionMessage;
 * cancel restores the saved state for every kind.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 多功能确认对话框组件
 * <p>
 * 根据其内部的'kind'属性和布局状态，显示不同内容并执行不同的确认逻辑。
 * <p>
 */
public final class ConfirmDialog extends Widget {
    MyGame game;

    /**
     * Top-left corners of the 124x40 button hit boxes, written by paint and read by onTap.
     */
    int okX;
    int okY;
    int cancelX;
    int cancelY;

    public boolean closeable = true;

    public boolean pending = false;

    public String message = "";

    public int extraA = 0;
    public int extraB = 0;

    // 种类，用于区分不同类型的对话框
    int kind = 0;

    // 图标资源ID
    int iconId;

    /**
     * 从MyGame构造
     *
     * @param pGame    游戏实例
     * @param pMessage 消息
     * @param pKind    种类
     */
    public ConfirmDialog(final MyGame pGame, final String pMessage, final int pKind) {
        // kind selects both the text layout in paint and the action in onTap; values other than 0,
        // 1 and 2 draw no text, and on confirm they only set pressed.
        super();
        this.game = pGame;
        this.message = pMessage;
        this.kind = pKind;
    }

    /**
     * 从MyGame构造
     *
     * @param pGame    游戏实例
     * @param pMessage 消息
     * @param pIconId  图标资源ID
     * @param pAction  动作（未使用）
     */
    public ConfirmDialog(final MyGame pGame, final String pMessage, final int pIconId, final byte pAction) {
        // This form always uses kind 0 and keeps iconId, so paint draws the icon beside the text;
        // pAction is not stored.
        super();
        this.game = pGame;
        this.message = pMessage;
        this.iconId = pIconId;
        this.kind = 0;
    }

    /**
     * 初始化组件，计算其尺寸。
     */
    @Override
    public final void init() {
        // Resource 58's size becomes the box size; posX and posY are set to 0, but paint centres
        // the box itself.
        final short[] data = ResourceCache.getIndexPose(58);
        this.posX=0;
        this.posY=0;
        this.width=data[2];
        this.height=data[3];

    }

    /**
     * 绘制组件。
     * <p>
     * 绘制主对话框背景，并根据 `kind` 和布局状态绘制消息和按钮。
     *
     * @param g 要在其上绘制组件的画笔
     */
    @Override
    public final void paint(Painter g) {
        // 绘制背景
        DrawUtil.fillOverlay(g, GameCore.viewportWidth, GameCore.viewportHeight, 0, 70);

        // 计算对话框中心位置
        final int x = (GameCore.screenWidth-this.width) >> 1;
        // Centres on screenWidth and screenHeight, while the overlay uses the viewport size; >>1
        // halves the leftover space, so 800 wide with a 500-wide box gives x = 150.
        final int y = (GameCore.screenHeight-this.height) >> 1;

        // 绘制对话框主背景图
        DrawUtil.drawIconAt(g, 58, x, y);

        // 根据布局状态和 'kind' 绘制内容
        if (DataUtil.state == 0) {

            switch(this.kind) {
                case 0: {
                    // 绘制消息文本（支持换行）
                    final String[] msgs = DataUtil.split(this.message, "\n");
                    int lineY = 0;
                    // Each line moves down by lineY, which grows by 30 px in debug and 40 px
                    // otherwise.
                    for(int i=0; i < msgs.length; i++) {
                        g.setColor(0xffcc00);

                        if (GameCore.debug) {
                            // When iconId is set the text shifts right to leave room, and the icon
                            // is drawn again on every line at the same fixed spot.
                            if (this.iconId > 0) {
                                g.drawText(msgs[i], x+150, y+40+lineY);
                                // 绘制图标
                                DrawUtil.drawIconAt(g, iconId, x+48, y+53);
                            } else {
                                g.drawText(msgs[i], x+50, y+40+lineY+2);
                            }

                            lineY+=30;
                        } else {
                            if (this.iconId > 0) {
                                g.drawText(msgs[i], x+176, y+30+lineY+10);

                                DrawUtil.drawIconAt(g, iconId, x+58, y+53);
                            } else {
                                g.drawText(msgs[i], x+50, y+30+lineY+10);
                            }

                            lineY += 40;
                        }
                    }
                    break;
                }
                // Kinds 1 and 2 share one text layout with no icon.
                case 1:
                case 2: {
                    // 绘制消息文本（支持换行）
                    final String[] msgs = DataUtil.split(this.message, "\n");
                    int lineY = 0;
                    for(int i=0; i < msgs.length; i++) {
                        g.setColor(0xffcc00);
                        g.drawText(msgs[i], x+50, y+35+lineY);
                        if (GameCore.debug) {
                            lineY+=30;
                        } else {
                            lineY += 40;
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // 绘制确认和取消按钮
            final int buttonY = y+this.height-52;
            // The button positions are recorded on every paint, and onTap tests against the
            // last painted values, so before the first paint they are all 0. The OK hit box is
            // 124x40 from the dialog's left edge on row buttonY, not at the icon's offset.
            this.okX=x;
            this.okY=buttonY;
            DrawUtil.drawIconAt(g, 73, x+30, buttonY-19);

            // Cancel's hit box starts 124 px from the right edge, matching the hit width, while
            // its icon is drawn 30 px further left and 19 px higher.
            final int cx = x+this.width-124;
            DrawUtil.drawIconAt(g, 74, cx-30, buttonY-19);
            this.cancelX=cx;
            this.cancelY=buttonY;
        } else {
            // The second layout uses tighter line spacing, 22 or 25 px, and smaller offsets.
            switch(this.kind) {
                case 0: {
                    // 绘制消息文本（支持换行）
                    final String[] msgs = DataUtil.split(this.message, "\n");
                    int lineY = 0;
                    for(int i=0; i < msgs.length; i++) {
                        g.setColor(0xffcc00);

                        if (this.iconId > 0) {
                            g.drawText(msgs[i], x+90, y+25+lineY);
                            // 绘制图标
                            DrawUtil.drawIconAt(g, iconId, x+25, y+21);
                        } else {
                            g.drawText(msgs[i], x+33, y+26+lineY);
                        }

                        if (GameCore.debug) {
                            lineY += 22;
                        } else {
                            lineY += 25;
                        }
                    }
                    break;
                }
                case 1:
                case 2: {
                    // 绘制消息文本（支持换行）
                    final String[] msgs = DataUtil.split(this.message, "\n");
                    int lineY = 0;
                    for(int i=0; i < msgs.length; i++) {
                        g.setColor(0xffcc00);
                        g.drawText(msgs[i], x+33, y+26+lineY);

                        if (GameCore.debug) {
                            lineY+=22;
                        } else {
                            lineY += 25;
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // 绘制确认和取消按钮
            final int buttonY = y+this.height-52;
            this.okX=x;
            this.okY=buttonY;
            DrawUtil.drawIconAt(g, 73, x+20, buttonY+7);

            // Here cancel's hit box starts 100 px from the right edge, so with a width of 124 it
            // reaches 24 px past the box edge; the icon sits at the hit box's x.
            final int cx = x+this.width-100;
            DrawUtil.drawIconAt(g, 74, cx, buttonY+5);
            this.cancelX=cx;
            this.cancelY=buttonY;
        }

    }

    /**
     * 更新组件状态。
     * <p>
     * 此方法是空的。
     */
    @Override
    public final void update() {

    }

    /**
     * Releases are consumed without effect; all actions happen in onTap.
     */
    @Override
    public final boolean onPointerReleased(final int x, final int y) {
        return true;
    }

    /**
     * 处理指针按下。
     * <p>
     * 根据 `kind` 执行确认或取消按钮对应的逻辑。
     *
     * @param x 指针X坐标
     * @param y 指针Y坐标
     * @return 总是 true
     */
    @Override
    public final boolean onTap(final int x, final int y) {
        // 检查确认按钮
        if (DataUtil.isNear(x, y, this.okX, this.okY, 124, 40)) {

            // OK is tested first, so where the two boxes overlap the confirm action wins.
            switch(this.kind) {
                case 0: {
                    // Kind 0 disables and hides the tasker card, ends the bonus, marks the task
                    // active and restores the saved state.
                    this.game.tasker.setEnabled(false);
                    this.game.tasker.setVisible(false);
                    this.game.bannerReady = false;
                    MyGame.taskActive = true;
                    MyGame.state = MyGame.savedState;
                    break;
                }
                case 1: {
                    // Takes 200 from store.ints[6] without checking its current value. The
                    // countdown drops by 600000 but not below 0: 700000 becomes 100000, and 500000
                    // becomes 0.
                    GameController.store.ints[6] -= 200;
                    if (this.game.bonusCountdown > 600000) {
                        this.game.bonusCountdown -= 600000;
                    } else {
                        this.game.bonusCountdown = 0;
                    }
                    MyGame.state = MyGame.savedState;
                    break;
                }
                case 2: {
                    // Kind 2 leaves MyGame.state unchanged and queues an ActionMessage,
                    // initialised before it is added to the current screen's ui.
                    final ActionMessage actionMessage = new ActionMessage((short)2, 1, this.game);
                    actionMessage.init();
                    GameCore.getInstance().currentScreen.ui.addTask(actionMessage);
                    break;
                }
                default:
                    break;
            }

            // Set for every kind once OK is hit.
            this.pressed = true;
            // 检查取消按钮
        } else if (DataUtil.isNear(x, y, this.cancelX, this.cancelY, 124, 40)) {

            switch(this.kind) {
                case 0: {
                    // Only kind 0 has extra cancel work; every kind then sets pressed and restores
                    // MyGame.savedState.
                    MyGame.taskActive = false;
                    break;
                }
                default:
                    break;
            }
            this.pressed = true;
            MyGame.state = MyGame.savedState;
        }
        // The sound plays on every tap, including taps that miss both buttons.
        BaseScene.playSound(116);

        return true;
    }
}

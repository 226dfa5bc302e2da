/*
 * A key-press challenge scene: each press of the key in config[2] raises a counter, and reaching
 * config[3] presses sets pressed and may queue an event. Input counts only once stagePanel is
 * absent, finished, or advances. paint chooses introPanel, stagePanel or a wrongText banner by
 * config[0] mod 50, then draws a timed error message and any overlay panel.
 */
package com.privozo.ui.special;

import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.ui.Widget;
import com.privozo.ui.text.MessageBox;
import com.privozo.ui.text.ScrollText;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.FontManager;
import com.privozo.util.KeyMapper;
import com.privozo.util.Painter;

/**
 * QuizScene — 按键场景.
 *
 * 按对 config[2] 指定的键累计 config[3] 次后完成，按错时显示提示.
 */
public final class QuizScene extends Widget {
    public short[] config;
    public int wrongFrames;
    public MessageBox stagePanel;
    public ScrollText introPanel;
    public ScrollText overlayPanel;
    public byte correctCount;
    public String wrongText = null;

    /** on 为 false 时显示 20 帧错误提示 */
    private void resetWrongTimer(boolean on) {
        // Only a false argument starts the timer; onTouchEnd passes true, so touches never show
        // the message.
        if (on) {
            return;
        }
        // paint decrements this once per call, so the message lasts 20 paints.
        wrongFrames = 0x14;
    }

    @Override
    public final void paint(Painter g) {
        // With config[0] mod 50 above 2, only the error text and the overlay are drawn.
        if (config[0] % 50 == 0) {
            introPanel.draw(g);
        } else if (config[0] % 50 == 1) {
            stagePanel.draw(g);
        } else if (config[0] % 50 == 2) {
            DrawUtil.setClip(g, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (wrongText != null) {
                DrawUtil.drawMapTile(g, 0, 50, GameCore.screenWidth, 50);
                DrawUtil.setClip(g, 0, 50, GameCore.screenWidth, 50);
                DrawUtil.drawOutlinedString(g, wrongText, GameCore.screenWidth / 2 - FontManager.stringWidth(wrongText) / 2, 50 - DataUtil.fontHeight / 2 + 25, 0x00FFFFFF);
            }
        }
        // 按错提示
        if (wrongFrames > 0) {
            String text = "你按错了,请重试.";
            int textWidth = FontManager.stringWidth(text);
            DrawUtil.setColorWhite(g);
            DrawUtil.drawOutlinedString(g, text, GameCore.screenWidth / 2 - textWidth / 2, GameCore.screenHeight / 2 - DataUtil.fontHeight / 2, 0x00FFDA2C);
            wrongFrames--;
        }
        if (overlayPanel != null) {
            overlayPanel.draw(g);
        }
    }

    @Override
    public final boolean onKey(int key, int keyCode) {
        boolean handled = false;
        // -1 时由 keyCode 换算键码
        if (key == -1) key = KeyMapper.translateKeyCode(keyCode);
        // Because of short-circuit order, advancePage runs only when a panel exists whose last
        // page isn't done, and its result then decides whether this key is judged.
        if (stagePanel == null || stagePanel.isLastPageDone() || stagePanel.advancePage()) {
            if (overlayPanel != null) {
                // Any key that passes the gate dismisses the overlay, whether right or wrong.
                overlayPanel = null;
            }
            if (key == config[2]) {  // correct answer key
                correctCount++;
                // The count keeps rising past config[3], so every later correct key sets pressed
                // again and queues the event again.
                if (correctCount >= config[3]) {
                    if (config[15] != 0) {
                        // config[15] goes in as the third element; a value of 0 queues nothing.
                        GameController.pendingEvents.addElement(new short[]{
                            1,
                            3,
                            config[15],
                            -1
                        });
                    }
                    pressed = true;
                    if (stagePanel != null) {
                        stagePanel.advancePage();
                    }
                }
                handled = true;
            } else {
                resetWrongTimer(false);
            }
        }
        return handled;
    }

    @Override
    public final boolean onTouchEnd(int px, int py) {
        if (stagePanel == null || stagePanel.isLastPageDone() || stagePanel.advancePage()) {
            // A config[4] of -999 means there is no touch area.
            if (config[4] == -999) {
                return false;
            }
            // config[4] to config[7] give the area as x, y, width and height, tested against a 2x2
            // box at the touch; every path returns false.
            if (!DataUtil.overlaps(px, py, 2, 2, config[4], config[5], config[6], config[7])) {
                resetWrongTimer(true);
            }
        }
        return false;
    }

    public QuizScene() {}
}

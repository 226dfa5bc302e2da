/*
 * Shows the result of a reward draw: a centred panel (icon 58) with an icon and message for
 * rewardType, and a confirm button (icon 74). Pressing the button calls applyReward, which plays
 * sound 116, unfreezes the game's timer, marks the dialog pressed and adds the reward to
 * GameController.store. Types 1 to 4 add 50 to 200 to ints[6], types 5 and 6 add one to ints[16]
 * and ints[17], type 7 adds 5 to ints[26], and type 0 adds nothing. Text is drawn only in
 * DataUtil.state 0 and 3.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.GameController;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class RewardDialog extends Widget {
    public int done = 0;
    /**
     * Set by the creator; it selects both the drawn message and what applyReward adds.
     */
    int rewardType = 0;
    /**
     * Needed by applyReward, which clears game.timerFrozen; the no-argument constructor leaves it
     * null.
     */
    MyGame game;
    /**
     * Counts onTap calls since the last pointer move. Only the call that brings it to 1 is
     * tested against the button.
     */
    int pressCount = 0;

    /**
     * Leaves game null and rewardType 0. applyReward dereferences game, so a dialog the player can
     * confirm needs the two-argument constructor.
     */
    public RewardDialog() {

    }

    /**
     * The caller picks the reward; this dialog only shows it and grants it.
     */
    public RewardDialog(MyGame game, int rewardType) {
        this.game = game;
        this.rewardType = rewardType;
    }

    /**
     * Grants the reward each time it is called, with a fixed amount per type. For example,
     * rewardType 3 adds 150 to store.ints[6], so 1000 becomes 1150.
     */
    private void applyReward() {
        BaseScene.playSound(116);
        pressed = true;
        // Clearing timerFrozen lets the game's timer run again once the dialog is confirmed.
        game.timerFrozen = false;
        // No case falls through, and each case changes exactly one counter.
        switch (rewardType) {
            case 1:
                // ints[6] is the counter that MainMenu sets to 5000 on a new game and that
                // CoinSummary reports as its third value.
                GameController.store.ints[6] += 50;
                break;
            case 2:
                GameController.store.ints[6] += 100;
                break;
            case 3:
                GameController.store.ints[6] += 150;
                break;
            case 4:
                GameController.store.ints[6] += 200;
                break;
            case 5:
                // Types 5, 6 and 7 raise other counters. The messages for 5 and 6 describe a
                // one-time use right, and the message for 7 describes five jewels.
                GameController.store.ints[16] += 1;
                break;
            case 6:
                GameController.store.ints[17] += 1;
                break;
            case 7:
                GameController.store.ints[26] += 5;
                break;
            // Type 0, the bad-luck result, and any unknown type change no counter, but they still
            // play the sound, set pressed and unfreeze the timer.
            default:
                break;
        }
    }

    @Override
    public final void init() {
        // Centres the panel using the pose's width (pose[2]) and height (pose[3]). An 800-wide screen
        // and a 600-wide pose give posX 100.
        short pose[] = ResourceCache.getIndexPose(58);
        posX = (getScreenWidth() - pose[2]) / 2;
        posY = (getScreenHeight() - pose[3]) / 2;
        width = pose[2];
        height = pose[3];
    }


    @Override
    public final void paint(Painter g) {
        paintAt(g, posX, posY);
    }

    @Override
    public final void paintAt(Painter g, int x, int y) {
        // The panel is drawn first so the button and the reward art paint over it.
        DrawUtil.drawIconAt(g, 58, x, y);
        // The button offset depends on layout: state 0 uses 223,175 from the panel corner and
        // every other state uses 280,111. onTap keeps its own copy of these offsets, so a
        // change here must be repeated there.
        if (DataUtil.state == 0) {
            DrawUtil.drawIconAt(g, 74, x + 200 + 23, y + 147 + 28);
        } else {

            DrawUtil.drawIconAt(g, 74, x + 215 + 65, y + 50 + 61);
        }


        // Each case nests a switch on rewardType; a rewardType outside 0 to 7 draws only the panel
        // and the button.
        switch (DataUtil.state) {
            case 0:
                // GameCore.debug selects the English strings; otherwise the same messages are
                // drawn in Chinese, with different line breaks.
                if (GameCore.debug) {

                    switch (rewardType) {
                        case 0:

                            // In state 0 the icon sits 50,50 inside the panel, and the text starts
                            // 100 pixels to its right at y+60. A second English line goes 32
                            // pixels lower.
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            // The message colour is 0xffcc00 for every type and language.
                            DrawUtil.drawStringColored(g, "Bad luck, You didn't ", x + 50 + 100, y + 60, 0xffcc00);
                            DrawUtil.drawStringColored(g, "get anything", x + 50 + 100, y + 60 + 32, 0xffcc00);
                            break;
                        case 1:

                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain 50 coins", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 2:
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain 100 coins", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 3:
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain 150 coins", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 4:
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain 200 coins", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 5:
                            // Types 5, 6 and 7 use their own icons 209, 210 and 252, while types 0
                            // to 4 share icon 129.
                            DrawUtil.drawIconAt(g, 209, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain the using rights", x + 50 + 100, y + 60, 0xffcc00);
                            DrawUtil.drawStringColored(g, "for once", x + 50 + 100, y + 60 + 32, 0xffcc00);
                            break;
                        case 6:
                            DrawUtil.drawIconAt(g, 210, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain the using double  ", x + 50 + 100, y + 60, 0xffcc00);
                            DrawUtil.drawStringColored(g, "card rights for once", x + 50 + 100, y + 60 + 32, 0xffcc00);
                            break;

                        case 7:
                            DrawUtil.drawIconAt(g, 252, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "gain 5 jewels", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                    }


                } else {

                    switch (rewardType) {
                        case 0:

                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "你运气不太好,什么都没获", x + 50 + 100, y + 60, 0xffcc00);
                            DrawUtil.drawStringColored(g, "得", x + 50 + 100, y + 60 + 40, 0xffcc00);
                            break;
                        case 1:

                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得50金币", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 2:
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得100金币", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 3:
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得150金币", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 4:
                            DrawUtil.drawIconAt(g, 129, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得200金币", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 5:
                            DrawUtil.drawIconAt(g, 209, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得草堆使用权一次", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                        case 6:
                            DrawUtil.drawIconAt(g, 210, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得双倍卡使用权一次", x + 50 + 100, y + 60, 0xffcc00);
                            break;

                        case 7:
                            DrawUtil.drawIconAt(g, 252, x + 50, y + 50);
                            DrawUtil.drawStringColored(g, "获得5颗宝石", x + 50 + 100, y + 60, 0xffcc00);
                            break;
                    }
                }
                break;

            // State 3 uses a tighter layout: the icon sits at 30,25, and the text starts 70 pixels
            // to its right at y+30, with a second line at y+50.
            case 3:
                if (GameCore.debug) {

                    switch (rewardType) {
                        case 0:

                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "Bad luck, You didn't get ", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            DrawUtil.drawStringColored(g, "anything", x + 30 + 70, y + 25 + 25, 0xffcc00);

                            break;
                        case 1:

                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "gain 50 coins", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 2:
                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "gain 100 coins", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 3:
                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "gain 150 coins", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 4:
                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "gain 200 coins", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 5:
                            DrawUtil.drawIconAt(g, 209, x + 30, y + 25);
                            // Type 5's English text fits on one line here, while state 0 splits it
                            // in two.
                            DrawUtil.drawStringColored(g, "gain the using rights for once", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 6:
                            DrawUtil.drawIconAt(g, 210, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "gain the using double card  ", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            DrawUtil.drawStringColored(g, "rights for once", x + 30 + 70, y + 25 + 25, 0xffcc00);
                            break;

                        case 7:
                            DrawUtil.drawIconAt(g, 252, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "gain 5 jewels", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                    }
                } else {

                    // The non-debug messages keep the state 3 positions; only the bad-luck text
                    // needs a second line.
                    switch (rewardType) {
                        case 0:

                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "你运气不太好,什么都没获", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            // Here the wrapped character sits at y+70, which is 20 pixels below
                            // the English second line at y+50.
                            DrawUtil.drawStringColored(g, "得", x + 30 + 70, y + 25 + 25 + 20, 0xffcc00);

                            break;
                        case 1:

                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得50金币", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 2:
                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得100金币", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 3:
                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得150金币", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 4:
                            DrawUtil.drawIconAt(g, 129, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得200金币", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 5:
                            DrawUtil.drawIconAt(g, 209, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得草堆使用权一次", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                        case 6:
                            DrawUtil.drawIconAt(g, 210, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得双倍卡使用权一次", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;

                        case 7:
                            DrawUtil.drawIconAt(g, 252, x + 30, y + 25);
                            DrawUtil.drawStringColored(g, "获得5颗宝石", x + 30 + 70, y + 25 + 5, 0xffcc00);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onPointerReleased(int x, int y) {
        // Returns true without acting, because the reward is granted on press, in onTap.
        return true;
    }

    @Override
    public final boolean onTap(int x, int y) {
        // only the first press after a pointer move is handled
        pressCount++;
        // With pressCount at 0, the first call makes it 1 and is tested. A second call before
        // onTouchEnd makes it 2 and goes straight to returning true.
        if (pressCount <= 1) {
            short buttonPose[] = ResourceCache.getIndexPose(74);
            if (DataUtil.state == 0) {

                // The hit area has pose 74's size, at offset 227,175 in state 0 and 280,111
                // otherwise. A hit grants the reward and a miss does nothing.
                if (DataUtil.overlaps(x, y, 2, 2, posX + 200 + 27, posY + 147 + 28, buttonPose[2], buttonPose[3])) {
                    applyReward();
                }
            } else {

                // This branch covers every state other than 0, including 3 and the states that
                // draw no text.
                if (DataUtil.overlaps(x, y, 2, 2, posX + 215 + 65, posY + 50 + 61, buttonPose[2], buttonPose[3])) {
                    applyReward();
                }
            }

            // Returns false for the first press after a move and true for every later one until
            // onTouchEnd resets pressCount.
            return false;
        }
        // Later presses in the same touch are not hit-tested and return true.
        return true;
    }

    @Override
    public final boolean onTouchEnd(int x, int y) {
        // Re-arms onTap so the next press is tested against the button again.
        pressCount = 0;
        // After this reset, a new touch can grant the reward again through another button hit.
        return true;
    }
}

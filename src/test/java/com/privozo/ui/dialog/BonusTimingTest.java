/*
 * Shows that with 150 coins a clock tap opens ConfirmDialog kind 2, whose YES opens the shop
 * (ActionMessage count 2); its CLOSE asks again and leaves coins and countdown unchanged. The
 * countdown is then forced to 0 to drop the hook and to -299000 to leave it hanging, after which
 * it restarts above 800000 and the hook lifts. Last, state 12 enters bonus mode and two manual
 * ticks around 60000 ms show CoinSummary only after the limit.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.GameTest;
import com.privozo.game.MyGame;
import org.junit.Test;

/** The bonus level's clock: below 200 coins the clock asks with kind 2, whose YES opens the shop
 *  (and its CLOSE asks again) without paying or shortening; a hook left hanging 5 minutes goes
 *  back up and the countdown restarts at 15 minutes; the bonus mode ends after 60 s, not before. */
public class BonusTimingTest extends GameTest {
  @Test
  public void shortOfCoinsTheMissedHookAndTheSixtySeconds() throws Exception {
    MyGame game = toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = stats[25] = 1; // no coin or hook tips
    // 150 is below the 200 coins the clock needs, which is what makes it ask with kind 2.
    stats[6] = 150;
    host.tap(43, 270); // the clock
    until("kind 2", () -> top(play) instanceof ConfirmDialog && ((ConfirmDialog) top(play)).kind == 2);
    host.frames(40);
    host.tap(233, 363); // YES
    until("the shop", () -> top(play) instanceof ActionMessage && ((ActionMessage) top(play)).count == 2);
    assertEquals("nothing paid", 150, stats[6], 2); // +2 coin clock
    assertTrue("nor shortened", game.bonusCountdown > 800000);
    host.frames(40);
    host.tap(875, 488); // CLOSE
    until("asked again", () -> top(play) instanceof ConfirmDialog && ((ConfirmDialog) top(play)).kind == 2);
    host.frames(40);
    host.tap(720, 363); // CLOSE
    until("play", () -> play.ui.isIdle() && MyGame.state == 2);

    // Zero lets the live ticks drop the hook.
    game.bonusCountdown = 0;
    until("the hook is down", () -> game.grabActive);
    game.bonusCountdown = -299000; // 5 minutes on
    until("the countdown restarts", () -> game.bonusCountdown > 0);
    until("the hook is back up", () -> !game.hookActive);
    assertFalse("no bonus mode", MyGame.bonusMode);
    assertTrue(game.bonusCountdown > 800000);

    // Entering state 12 directly stands for the hook's tap and leads into bonus mode.
    MyGame.state = 12; // what the hook's tap leads to
    until("the bonus mode", () -> MyGame.bonusMode && MyGame.state == 2);
    GameCore.paused = true; // the tick loop skips its ticks; the test ticks with game.onStop()
    Thread.sleep(200);
    // One tick short of 60 s: the first onStop reaches 60000 and play stays idle, and the second
    // passes it and opens CoinSummary.
    MyGame.bonusElapsed = 60000 - GameCore.targetFps;
    game.onStop();
    assertTrue("60 s: not yet", play.ui.isIdle());
    game.onStop();
    assertTrue("then the summary", top(play) instanceof CoinSummary);
  }

  private static Object top(BaseScene play) {
    // Null when no dialog is queued, so the instanceof checks simply fail.
    return tasks(play).isEmpty() ? null : tasks(play).lastElement();
  }
}

/*
 * Walks the bonus cycle in play: two clock purchases, the hook's tip, the tap that starts bonus
 * mode, the forced end of its time and the summary's OK. At each step it checks coins, the
 * countdown and the game state.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privozo.ui.dialog.CoinSummary;
import com.privozo.ui.dialog.ConfirmDialog;
import com.privozo.ui.dialog.TipDialog;
import org.junit.Test;

/** The clock's YES (ConfirmDialog kind 1) twice pays 2 x 200 coins and brings the bonus
 *  countdown from 15 minutes to 0; the hook comes down (its tip first); a tap on it starts the
 *  bonus mode; after its 60 s the summary (CoinSummary) OK goes back to play. */
public class BonusLevelTest extends GameTest {
  @Test
  public void theClockTheHookTheBonusModeAndItsSummary() {
    MyGame game = toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    stats[6] = 500;
    // 15 minutes is 900000 ms, so a value above 890000 means the countdown has only just started.
    assertTrue("15 minutes to the bonus level", game.bonusCountdown > 890000);
    for (int i = 0; i < 2; i++) {
      host.tap(43, 270); // the clock
      until("its question", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof ConfirmDialog);
      host.frames(40);
      host.tap(233, 363); // YES
      until("it closes", () -> play.ui.isIdle());
      // After the first YES, 900000 minus 600000 is 300000; the 10000 window allows for the frames
      // that have passed.
      if (i == 0) assertTrue("10 minutes less", game.bonusCountdown <= 300000 && game.bonusCountdown > 290000);
    }
    // From 500, two payments of 200 leave 100; the delta of 2 lets the count be off by up to 2
    // coins.
    assertEquals("200 coins each", 100, stats[6], 2); // +2 coin clock
    assertTrue("the countdown is over", game.bonusCountdown <= 0);

    until("the hook is down and its tip opens",
        () -> MyGame.state == -5 && tasks(play).lastElement() instanceof TipDialog);
    host.frames(40);
    host.tap(680, 370); // OK
    until("play", () -> MyGame.state == 2 && play.ui.isIdle());
    host.tap(40, 270); // the hook
    until("the bonus mode", () -> MyGame.bonusMode && MyGame.state == 2);

    // Setting the elapsed time to 60000 ends the mode on a coming tick instead of waiting 60 s.
    MyGame.bonusElapsed = 60000; // its 60 s
    until("the summary", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof CoinSummary);
    host.frames(40);
    host.tap(476, 389); // OK
    until("back to play", () -> !MyGame.bonusMode && MyGame.state == 2 && play.ui.isIdle());
    assertFalse(game.bonusStartFlag);
    // A value above 800000 shows the countdown was reset, not left at 0 or below.
    assertTrue("the next bonus level in 15 minutes", game.bonusCountdown > 800000);
  }
}

/*
 * Catches sheep or wolves until state 13 offers the level-up cards. It then replaces
 * DataUtil.random for one tap, so the picked card's roll is fixed at 2. After the RewardDialog is
 * closed, play must return to state 2 with the clocks running and 100 more coins, give or take one
 * coin-clock payout.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privozo.data.Enemy;
import com.privozo.ui.dialog.RewardDialog;
import com.privozo.util.DataUtil;
import java.util.Random;
import org.junit.Test;

/** The first catch passes level 1 (state 13, three cards, the clocks held); a picked card
 *  opens RewardDialog, whose CLOSE grants the reward (here the roll is 2: 100 coins) and play goes
 *  on at level 2. */
public class LevelUpTest extends GameTest {
  @Test
  public void aLevelUpCardGrantsItsReward() {
    MyGame game = toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    for (int i = 0; i < 80 && MyGame.state != 13; i++) {
      Enemy sheep = walkingOnScreen(false, 780);
      // Taps only in state 2, so no throw is tried while a catch is still being resolved.
      if (sheep != null && MyGame.state == 2) host.tap(sheep.posX - 60, 120);
      host.frames(15);
    }
    assertEquals("the cards", 13, MyGame.state);
    assertEquals("level 2", 2, stats[18]);
    assertTrue("the clocks are held", game.timerFrozen);

    // The saved Random is put back right after the tap, so only rolls made during that tap see the
    // fixed 2.
    Random roll = DataUtil.random;
    DataUtil.random = new Random() {
      @Override public int nextInt() { return 2; }
    };
    host.tap(485, 390); // the middle card
    DataUtil.random = roll;
    until("the reward", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof RewardDialog);
    int coins = stats[6];
    host.frames(40);
    host.tap(460, 350); // CLOSE
    until("play", () -> MyGame.state == 2 && play.ui.isIdle());
    // The delta of 2 allows for one coin-clock payout during the frames waited.
    assertEquals("100 coins", coins + 100, stats[6], 2); // +2 coin clock
    assertFalse("the clocks run again", game.timerFrozen);
  }
}

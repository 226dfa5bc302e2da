/*
 * In live play, taps just left of a walking sheep every 15 frames, up to 60 times, until state 4
 * shows a hooked sheep. It then waits for the sheep count to reach 1 and checks that coins rose by
 * that sheep's reward, that throws were counted and that effects 102 and 123 played.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privozo.data.Enemy;
import org.junit.Test;

/** Sheep walk in; taps just left of a sheep's head throw the lasso until one is caught,
 *  which pays its reward and counts the sheep. */
public class LassoTest extends GameTest {
  @Test
  public void tapsAtASheepCatchItAndPay() {
    toPlay();
    int[] stats = GameController.store.ints;
    // Set before any throw, so that a miss which lowers the coins cannot open a tip dialog that
    // would swallow the loop's taps.
    stats[5] = stats[23] = 1; // the coin tips' "don't show again": misses may pass 60 or 30 coins
    int throwsBefore = stats[8];
    for (int i = 0; i < 60 && MyGame.state != 4; i++) {
      Enemy sheep = walkingOnScreen(true, 900);
      // Aims 60 px left of the sheep's x at height 120; a round with no sheep on screen makes no
      // tap.
      if (sheep != null) host.tap(sheep.posX - 60, 120);
      host.frames(15);
    }
    assertEquals("a throw hooked a sheep", 4, MyGame.state);
    int coins = stats[6];
    int reward = MyGame.board.monster.reward;
    until("the catch is paid", () -> stats[2] == 1);
    assertEquals("the reward", coins + reward, stats[6]);
    assertTrue("throws are counted", stats[8] > throwsBefore);
    assertTrue("a throw whooshes", effectPlays(102) > 0);
    until("the catch's coins clink", () -> effectPlays(123) > 0);
  }
}

/*
 * Sets GameCore.paused to hold the tick loop, then calls onStop by hand, so each call is one tick
 * of targetFps ms. It checks the coin clock, the 30 s double-coin limit, and the wolf wave 20 s
 * before a 600000 ms level ends. It also checks the restart that clears counts and sets taskTime
 * back to one tick.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privozo.data.Enemy;
import org.junit.Test;

/** Play's clocks, ticked through MyGame.onStop with its tick thread held (a tick counts
 *  GameCore.targetFps ms): +2 coins each time the coin clock runs out, then 20 s again; double
 *  coins end after 30 s; 20 s before the 10-minute level ends a wave of 10 wolves comes, and at
 *  the end the level restarts with its counters cleared. */
public class PlayTimersTest extends GameTest {
  @Test
  public void coinClockDoubleCoinsAndLevelClock() throws Exception {
    MyGame game = toPlay();
    GameCore.paused = true;
    // Gives the tick thread time to see paused before the test starts ticking itself.
    Thread.sleep(200);
    int[] stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    int tick = GameCore.targetFps;

    int coins = stats[6];
    // With one tick left, the first onStop only uses it up; the next call pays 2 coins and resets
    // timeLeft to 20000.
    game.timeLeft = tick;
    game.onStop();
    assertEquals(coins, stats[6]);
    game.onStop();
    assertEquals("+2 coins", coins + 2, stats[6]);
    assertEquals("the next in 20 s", 20000, game.timeLeft);

    game.boostActive = true;
    // One tick short of 30000 ms: the next tick reaches 30000 and the boost stays on; the one
    // after ends it.
    game.boostElapsed = 30000 - tick;
    game.onStop();
    assertTrue("double coins last 30 s", game.boostActive);
    game.onStop();
    assertFalse("and then end", game.boostActive);

    assertEquals("a level lasts 10 minutes", 600000, stats[1]);
    // One tick before the 20 s mark, so the next onStop crosses it and spawns the wave.
    game.taskTime = stats[1] - 20000 - tick;
    game.onStop();
    assertEquals("20 s before its end, 10 wolves", 10, MyGame.pending.size() + MyGame.caught.size());
    for (Object o : MyGame.pending) assertTrue(((Enemy) o).wide);
    for (Object o : MyGame.caught) assertTrue(((Enemy) o).wide);
    // Non-zero counts make their clearing at level end visible.
    stats[2] = stats[8] = 3;
    game.taskTime = stats[1] - tick;
    game.onStop();
    assertEquals("the level ends", 11, MyGame.state);
    assertEquals("sheep count cleared", 0, stats[2]);
    assertEquals("throw count cleared", 0, stats[8]);
    // From state 11 the next tick restarts play with taskTime at one tick.
    game.onStop();
    assertEquals("and starts again", 2, MyGame.state);
    assertEquals("its clock restarted", tick, game.taskTime);
  }
}

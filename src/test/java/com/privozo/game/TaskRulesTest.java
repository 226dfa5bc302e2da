/*
 * Drives the task rules by hand with the tick loop paused. take sets taskIndex and taskActive and
 * ticks once; catchOne runs one payout tick on a prepared sheep. Task 0 runs out of time after two
 * catches, and task 1 completes with three catches 14.9 s apart. A second task 1 is broken by a
 * 15.1 s gap once ticking is live again. The fields game, stats and sheep are filled in by the
 * test before either helper uses them.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privozo.data.Enemy;
import com.privozo.data.Manage_two;
import org.junit.Test;

/** The task rules, ticked through MyGame.onStop with its tick thread held; a catch is the payout
 *  step (state 7) of a hooked sheep. A timed task that runs out fails without pay; a chain task
 *  counts catches each within 15 s of the one before, pays 40 coins and a gem at 3, and a longer
 *  gap ends it. */
public class TaskRulesTest extends GameTest {
  private MyGame game;
  private int[] stats;
  private Enemy sheep;

  @Test
  public void timedTasksRunOutAndChainsCountCatchesInTime() throws Exception {
    game = toPlay();
    GameCore.paused = true; // the tick loop skips its ticks; the test ticks with game.onStop()
    Thread.sleep(200);
    stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    stats[18] = 2; // level 2 (400): the catches below pass no level
    game.timeLeft = Integer.MAX_VALUE; // no +2 coins
    short[] def = Manage_two.itemDataTable[0]; // a sheep, made as spawnTargets makes it
    sheep = new Enemy();
    // Arguments follow the table row in order, skipping entries 9 and 10.
    sheep.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
    int coins = stats[6], gems = stats[26];

    take(0); // 3 sheep within 60 s
    catchOne();
    catchOne();
    assertEquals(2, game.taskProgress);
    // Exactly 60000 ms after the task's start, so one tick ends the timed task.
    game.taskTime = game.taskStart + 60000;
    game.onStop();
    assertFalse("out of time", MyGame.taskActive);
    assertEquals(0, game.taskProgress);
    assertEquals("no task reward", coins + 2 * sheep.reward, stats[6]);

    coins = stats[6];
    take(1); // 3 in a row, each within 15 s
    assertEquals("a chain", 2, game.taskKind);
    catchOne();
    // Each 14900 ms step keeps the gap under the 15 s chain limit; the 15100 ms step below goes
    // over it.
    game.taskTime += 14900;
    catchOne();
    game.taskTime += 14900;
    catchOne();
    assertFalse("done", MyGame.taskActive);
    assertEquals("3 catches and 40 coins", coins + 3 * sheep.reward + 40, stats[6]);
    assertEquals("a gem", gems + 1, stats[26]);

    take(1);
    catchOne();
    game.taskTime += 15100;
    // The chain is only broken by the live loop, so ticking is resumed and until steps frames.
    GameCore.paused = false; // the task panel (drawn) ends the chain
    until("the chain breaks", () -> !MyGame.taskActive);
    assertEquals(0, game.taskProgress);
  }

  private void take(int task) {
    MyGame.taskIndex = (short) task;
    MyGame.taskActive = true;
    game.onStop();
  }

  /** The payout step of a hooked sheep. */
  private void catchOne() {
    // Zeroes level progress before each catch, so no catch here reaches a level threshold.
    stats[21] = 0;
    MyGame.board.monster = sheep;
    // One onStop runs the payout in state 7; state is then set back to 2 so the next tick sees
    // normal play.
    MyGame.state = 7;
    game.onStop();
    MyGame.state = 2;
  }
}

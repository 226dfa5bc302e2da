/*
 * Stops the tick loop and then stages each case by hand. throwAt puts one sheep at x 500 in the
 * caught list, taps at a chosen x and ends the throw. tickWhileCatching steps the game until the
 * catch is settled. Setting the sheep's startY and catchChance to 0 or 100 makes each roll
 * certain, so every coin and state change can be asserted exactly.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privozo.data.Enemy;
import org.junit.Test;

/** The lasso's rules, driven through MyGame's own methods with its tick thread held: a throw
 *  costs a coin; a sheep under the hook is hit with a chance of its weight %; a miss costs 2
 *  coins more; an enemy already hit voids the throw and leaves no candidate behind; a hooked
 *  sheep is caught with a chance of its catch %; a catch pays its reward (doubled by the x2
 *  card), counts the sheep and adds progress. The data's sheep have weight 100 and catch 100 %,
 *  so 0 and 100 make each roll certain. */
public class CatchRulesTest extends GameTest {
  private MyGame game;
  private int[] stats;

  @Test
  public void throwsHitsRollsAndRewards() throws Exception {
    game = toPlay();
    until("a sheep comes (1 in 10 is a wolf)", () -> sheep() != null);
    // The sleep gives a tick already under way time to finish before the test changes state.
    GameCore.paused = true; // the tick loop skips its ticks; the test ticks with game.onStop()
    Thread.sleep(200);
    stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    Enemy sheep = sheep();
    // For example, an anchor x of 60 puts the head at 470, 30 to the left of the sheep's x.
    int head = 500 - sheep.sprite.getAnchorX() / 2; // the sheep faces left, its head at its left edge

    int coins = stats[6], throwsMade = stats[8];
    throwAt(sheep, 200); // nothing under the hook
    // A throw costs 1 and a miss 2 more; for example, 100 coins drop to 97.
    assertEquals("a throw costs 1, a miss 2 more", coins - 3, stats[6]);
    assertEquals("the throw is counted", throwsMade + 1, stats[8]);
    assertEquals(2, MyGame.state);

    sheep.startY = 0; // weight 0: never hit
    coins = stats[6];
    throwAt(sheep, head);
    assertEquals("missed by weight", coins - 3, stats[6]);
    assertEquals(2, MyGame.state);

    sheep.startY = 100;
    Enemy held = new Enemy(); // an enemy already hit, after the sheep in the list: the throw is void
    held.variant = sheep.variant;
    held.sprite = sheep.sprite;
    held.hit = true;
    coins = stats[6];
    throwAt(sheep, head, held);
    // The void throw costs the same 3 as a miss, and the next throw misses for 3 more, making 6 in
    // all.
    assertEquals("void: the throw and 2 more", coins - 3, stats[6]);
    throwAt(sheep, 200); // and the next one, with nothing under the hook, hooks nothing
    assertEquals("a miss after it", coins - 6, stats[6]);
    assertEquals(2, MyGame.state);

    sheep.catchChance = 0; // catch 0 %: hooked, then it gets away
    coins = stats[6];
    throwAt(sheep, head);
    assertEquals("hooked: the catch roll", 4, MyGame.state);
    tickWhileCatching();
    assertEquals("it got away", 2, MyGame.state);
    // Only the throw's coin is spent: a sheep that gets away costs no miss penalty.
    assertEquals("no reward", coins - 1, stats[6]);
    // stats[2] counts caught sheep, and nothing has been caught yet.
    assertEquals(0, stats[2]);

    sheep.catchChance = 100;
    coins = stats[6];
    int level = stats[18], progress = stats[21];
    throwAt(sheep, head);
    tickWhileCatching();
    // For example, 90 coins with a reward of 10 become 99.
    assertEquals("the reward", coins - 1 + sheep.reward, stats[6]);
    assertEquals("a sheep caught", 1, stats[2]);
    assertTrue("progress", stats[18] > level || stats[21] > progress);

    MyGame.state = 2; // past the level-up cards
    game.boostActive = true;
    coins = stats[6];
    throwAt(sheep, head);
    tickWhileCatching();
    // For example, 90 coins with a reward of 10 become 109 with the card.
    assertEquals("double coins double the reward", coins - 1 + 2 * sheep.reward, stats[6]);
  }

  private static Enemy sheep() {
    // Returns the first enemy whose wide flag is false, searching pending before caught; returns
    // null if there is none.
    for (Object o : MyGame.pending.toArray()) if (!((Enemy) o).wide) return (Enemy) o;
    for (Object o : MyGame.caught.toArray()) if (!((Enemy) o).wide) return (Enemy) o;
    return null;
  }

  /** The sheep walks at x 500, the enemies in after behind it in the list; a tap at x throws,
   *  and the throw's end (unit 22's sequence 1) is handed to the game as its animation would. */
  private void throwAt(Enemy sheep, int x, Enemy... after) {
    // Clearing both lists leaves only the sheep and the given enemies, so nothing else can be
    // under the hook.
    MyGame.pending.clear();
    MyGame.caught.clear();
    sheep.posX = 500;
    sheep.state = 1;
    MyGame.caught.add(sheep);
    MyGame.caught.addAll(java.util.List.of(after));
    game.onTap(x, 120);
    MyGame.board.current.resetSeq((byte) 1);
    game.onOpen(MyGame.board.current);
  }

  private void tickWhileCatching() {
    // Stops after at most 40 ticks, so a catch that never settles ends the loop and fails the
    // state asserts instead of hanging.
    for (int i = 0; i < 40 && (MyGame.state == 4 || MyGame.state == 6 || MyGame.state == 7); i++) game.onStop();
  }
}

/*
 * Drags from the haystack launcher and checks that exactly one MoveTrack shot exists and has
 * finished once the drag ends. It then waits for a sheep to enter MyGame.hits attached to that
 * track in state 2, with the stack left of x 863.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privozo.data.Enemy;
import com.privozo.data.MoveTrack;
import org.junit.Test;

/** A drag from the haystack launcher launches a MoveTrack on release; it lands left of
 *  the launcher and holds the first sheep that walks into it. */
public class HaystackTest extends GameTest {
  @Test
  public void aDragFromTheLauncherThrowsAHaystackThatHoldsASheep() {
    MyGame game = toPlay();
    host.drag(900, 380, 600, 230);
    assertEquals("one haystack", 1, game.shots.size());
    MoveTrack hay = (MoveTrack) game.shots.firstElement();
    assertTrue("launched on release", hay.isDone());
    until("a sheep walks into it", () -> !MyGame.hits.isEmpty());
    Enemy sheep = (Enemy) MyGame.hits.firstElement();
    assertSame(hay, sheep.track);
    assertEquals("the sheep is held", 2, sheep.state);
    assertTrue("it landed left of the launcher", hay.getX() < 863);
  }
}

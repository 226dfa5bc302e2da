/*
 * Drives the game into play, taps the double-coin card at (910,495) and checks that one card is
 * spent, the boost turns on and its elapsed clock passes 1000.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A tap on the x2 card spends one card and turns on double coins, whose 30 s clock runs. */
public class DoubleCardTest extends GameTest {
  @Test
  public void theCardIsSpentAndDoubleCoinsRun() {
    MyGame game = toPlay();
    int cards = GameController.store.ints[17];
    host.tap(910, 495);
    assertEquals("a card is spent", cards - 1, GameController.store.ints[17]);
    assertTrue("double coins on", game.boostActive);
    until("its clock runs", () -> game.boostElapsed >= 1000);
  }
}

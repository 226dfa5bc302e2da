/*
 * Selects LEVELS on the main menu, picks level 40 in the grid and checks that the stored level
 * ints[0] is 40. The check runs both right after the pick and once play has loaded and waits at
 * state -4.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

/** LEVELS opens the level grid (ShopMenu); a box picks its level, and START plays it. */
public class LevelGridTest extends GameTest {
  @Test
  public void aLevelPickedInTheGridIsPlayed() {
    MainMenuScreen menu = toMainMenu();
    host.key(KeyEvent.KEYCODE_DPAD_DOWN); // LEVELS
    host.tap(480, 310);
    until("the level grid opens", () -> !menu.ui.isIdle());
    host.frames(20);
    host.tap(725, 305); // row 3, column 10: level 40
    assertEquals(40, GameController.store.ints[0]);
    host.frames(20);
    host.tap(850, 460); // START
    // Loading may need up to 3000 frames, more than until allows.
    for (int i = 0; i < 3000 && !(screen() instanceof GameController && MyGame.state == -4); i++) host.frame();
    assertTrue("play starts", screen() instanceof GameController && MyGame.state == -4);
    assertEquals("at level 40", 40, GameController.store.ints[0]);
  }
}

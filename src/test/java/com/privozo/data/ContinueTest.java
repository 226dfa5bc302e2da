/*
 * Writes a save through GameManager.recordStore from a prepared BuffState and then swaps in an
 * empty store. It opens NEW GAME and checks that coins, level and award come back. It then
 * overwrites the record file with three bytes, runs NEW GAME again and checks that the start
 * values are used.
 */
package com.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.BackButton;
import org.junit.Test;

/** Continue: NEW GAME (101, MyGame.initSaveData) reads the record an earlier run saved
 *  back into GameController.store; a damaged record counts as none, and play starts fresh. */
public class ContinueTest extends GameTest {
  @Test
  public void newGameRestoresTheSavedRecordAndADamagedOneStartsFresh() {
    MainMenuScreen menu = toMainMenu();
    BuffState earlier = new BuffState(); // the earlier run's store, saved as it saves
    earlier.ints = new int[29];
    earlier.ints[6] = 777;
    earlier.ints[18] = 3;
    earlier.shorts = new short[14];
    earlier.shorts[2] = 1;
    GameController.store = earlier;
    // The record is written here, before the store is replaced, so the file holds the earlier
    // values.
    GameManager.recordStore.execute();
    GameController.store = new BuffState(); // this run's, as a new process starts
    host.tap(480, 310); // NEW GAME
    // The panel counts as open once the menu's last task is a BackButton.
    until("the new-game panel", () -> !tasks(menu).isEmpty() && tasks(menu).lastElement() instanceof BackButton);
    assertTrue(MyGame.bonusLoaded);
    assertEquals("coins", 777, GameController.store.ints[6]);
    assertEquals("level", 3, GameController.store.ints[18]);
    assertEquals("award", 1, GameController.store.shorts[2]);

    // This is the file name SaveTest reads; the three bytes replace the good record.
    Gdx.files.local("kg" + GameManager.version + "x11").writeBytes(new byte[] {1, 2, 3}, false);
    // Dispatches action 101 straight to the handler instead of tapping, so no panel wait is
    // needed.
    menu.ui.dealHandler.dispatch(101, null); // NEW GAME again
    assertEquals("fresh coins", 100, GameController.store.ints[6]);
    assertEquals("fresh level", 1, GameController.store.ints[18]);
  }
}

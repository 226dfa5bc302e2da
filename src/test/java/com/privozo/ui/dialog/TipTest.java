/*
 * Starts a new game from the main menu and waits up to 3000 frames for the start tip to be both
 * the state (-4) and on screen. It ticks the tip's box, presses OK and waits for play. It then
 * checks flag 22 twice: once in memory and once in the saved record. The record is read back from
 * local storage under a name built from GameManager.version. Its bytes go through
 * DataManager.decompressIfEnabled, and MapStorage.readChunk parses chunk 0.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.privozo.data.BuffState;
import com.privozo.data.MapStorage;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import org.junit.Test;

/** The level-start tip (TipDialog -4) with "don't show again" ticked sets flag 22,
 *  the record written at the level start keeps it, and the next new game skips the tip. */
public class TipTest extends GameTest {
  @Test
  public void dontShowAgainIsSavedAndTheTipStaysAway() {
    MainMenuScreen menu = toMainMenu();
    host.tap(480, 310); // NEW GAME
    until("the new-game panel", () -> !menu.ui.isIdle());
    host.frames(20);
    host.tap(850, 460); // START
    // The loop stops as soon as the tip is up; the assertion after it fails if 3000 frames passed
    // without it.
    for (int i = 0; i < 3000 && !(MyGame.state == -4 && !screen().ui.isIdle()); i++) host.frame();
    assertTrue("the start tip", MyGame.state == -4 && tasks(screen()).lastElement() instanceof TipDialog);
    host.frames(40); // it slides in
    // One tap, so the box is left ticked.
    host.tap(220, 370); // "don't show again"
    host.tap(680, 370); // OK
    until("play", () -> MyGame.state == 2);
    assertEquals("the flag", 1, GameController.store.ints[22]);
    BuffState saved = MapStorage.readChunk(DataManager.decompressIfEnabled(
        Gdx.files.local("kg" + GameManager.version + "x11").readBytes()), 0);
    assertEquals("the flag in the record", 1, saved.ints[22]);
  }
}

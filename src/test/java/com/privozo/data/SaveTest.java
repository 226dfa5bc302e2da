/*
 * Sets coins, level and an award in play, presses BACK, waits for the confirm list and taps YES.
 * Once the main menu shows, it reads the local record, expands it with DataManager and parses
 * chunk 0 with MapStorage to check the three values.
 */
package com.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.ListCommand;
import com.privozo.util.DataManager;
import org.junit.Test;

/** Back in play asks to return (30014 -> the 30011 confirm); YES returns to the main menu
 *  and writes the record "kg"+version+"x11" (GameController.store, compressed) to the local files. */
public class SaveTest extends GameTest {
  @Test
  public void returningToTheMenuWritesTheRecord() {
    toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[6] = 137; // coins earned (30-150: no coins tip comes up)
    stats[18] = 3; // level
    GameController.store.shorts[2] = 1; // an award
    host.key(KeyEvent.KEYCODE_BACK);
    // The confirm is the last task on the play scene; its actionId tells it apart from other
    // lists.
    until("the confirm", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof ListCommand);
    assertEquals(30011, ((ListCommand) tasks(play).lastElement()).actionId);
    // Runs 40 frames before the tap, as the other tests do before pressing a dialog button.
    host.frames(40);
    host.tap(373, 350); // YES
    until("the main menu", () -> screen() instanceof MainMenuScreen);
    FileHandle record = Gdx.files.local("kg" + GameManager.version + "x11");
    assertTrue("the record is written", record.exists());
    // The record is stored compressed, so it is expanded before chunk 0 is parsed.
    BuffState saved = MapStorage.readChunk(DataManager.decompressIfEnabled(record.readBytes()), 0);
    assertEquals("coins", 137, saved.ints[6]);
    assertEquals("level", 3, saved.ints[18]);
    assertEquals("award", 1, saved.shorts[2]);
  }
}

/*
 * Checks main-menu navigation by key, then that a tap on the selected entry opens AboutPanel as
 * the newest dialog.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.privozo.ui.dialog.AboutPanel;
import org.junit.Test;

/** Keys move the main menu's selection, a tap on the entry activates it. */
public class MainMenuTest extends GameTest {
  @Test
  public void keysMoveTheSelectionAndATapOpensAbout() {
    MainMenuScreen menu = toMainMenu();
    host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.key(KeyEvent.KEYCODE_DPAD_UP);
    // From the first entry, three downs reach 3 and one up comes back to 2.
    assertEquals(2, menu.selectedIndex);
    host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.tap(480, 310);
    until("a dialog opens", () -> !menu.ui.isIdle());
    assertTrue(tasks(menu).lastElement() instanceof AboutPanel);
  }
}

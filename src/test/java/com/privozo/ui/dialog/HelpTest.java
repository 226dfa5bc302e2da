/*
 * Selects the fifth menu entry, opens HelpMenu and taps CLOSE at offset (237,184) from its corner.
 * It then checks that the queue empties, the menu stays the screen and specialUi is not in state
 * 1.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.com.GameManager;
import org.junit.Test;

/** HELP (106) opens HelpMenu; on the main menu its CLOSE only closes it. */
public class HelpTest extends GameTest {
  @Test
  public void helpOpensAndClosesBackToTheMenu() {
    MainMenuScreen menu = toMainMenu();
    for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.tap(480, 310);
    until("Help opens", () -> !tasks(menu).isEmpty() && tasks(menu).lastElement() instanceof HelpMenu);
    HelpMenu help = (HelpMenu) tasks(menu).lastElement();
    host.frames(25); // it slides in before it takes touches
    host.tap(help.posX + 227 + 10, help.posY + 174 + 10);
    until("CLOSE closes Help", () -> tasks(menu).isEmpty());
    // A few frames let any screen change after the close take effect before the checks.
    host.frames(5);
    assertSame(menu, screen());
    assertNotEquals("no return-to-menu splash", 1, GameManager.specialUi.getState());
  }
}

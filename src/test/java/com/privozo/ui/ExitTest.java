/*
 * Presses Back on the main menu and checks that the ListCommand confirm opens without ending the
 * program. It then taps YES at the dialog's position plus (130,185) and waits for host.exited.
 */
package com.privozo.ui;

import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.ui.dialog.ListCommand;
import org.junit.Test;

/** Back on the main menu (30015) asks to confirm; YES (30010) ends the program. */
public class ExitTest extends GameTest {
  @Test
  public void backAsksAndYesEndsTheProgram() {
    MainMenuScreen menu = toMainMenu();
    host.key(KeyEvent.KEYCODE_BACK);
    until("the exit confirm opens", () -> !tasks(menu).isEmpty() && tasks(menu).lastElement() instanceof ListCommand);
    assertFalse("Back alone does not end it", host.ended());
    ListCommand confirm = (ListCommand) tasks(menu).lastElement();
    host.frames(25); // it slides in before it takes touches
    // The tap is placed from the dialog's own posX and posY, so it follows the dialog wherever it
    // lands after sliding in.
    host.tap(confirm.posX + 120 + 10, confirm.posY + 175 + 10);
    until("YES ends the program", host::exited);
  }
}

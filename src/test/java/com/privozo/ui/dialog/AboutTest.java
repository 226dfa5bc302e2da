package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import org.junit.Test;

/** Job 7: ABOUT (105) opens AboutPanel, whose CLOSE closes it; the info message (30003) opens the
 *  text popup. */
public class AboutTest extends GameTest {
  @Test
  public void aboutClosesWithItsButtonAndTheInfoMessageOpensThePopup() {
    MainMenuScreen menu = toMainMenu();
    for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.tap(480, 310);
    until("About opens", () -> !tasks(menu).isEmpty() && tasks(menu).lastElement() instanceof AboutPanel);
    AboutPanel about = (AboutPanel) tasks(menu).lastElement();
    host.frames(25); // it slides in before it takes touches
    host.tap(about.posX + 227 + 10, about.posY + 385 + 10);
    until("CLOSE closes About", () -> tasks(menu).isEmpty());

    menu.sendEvent(30003);
    until("the info popup opens", () -> !tasks(menu).isEmpty());
    assertTrue(tasks(menu).lastElement() instanceof ActionMessage);
    assertEquals(1, ((ActionMessage) tasks(menu).lastElement()).count);
  }
}

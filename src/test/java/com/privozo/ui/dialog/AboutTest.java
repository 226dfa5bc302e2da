/*
 * Opens About from the fourth menu entry, counts its yellow text pixels and closes it with CLOSE.
 * It then sends event 30003 straight to the menu and checks that the ActionMessage popup has count
 * 1 and draws text.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.ui.Widget;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** ABOUT (105) opens AboutPanel, whose CLOSE closes it; the info message (30003) opens the
 *  text popup. Both draw their text. */
public class AboutTest extends GameTest {
  @Test
  public void aboutClosesWithItsButtonAndTheInfoMessageOpensThePopup() {
    MainMenuScreen menu = toMainMenu();
    // Three downs from the first entry select About.
    for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.tap(480, 310);
    until("About opens", () -> !tasks(menu).isEmpty() && tasks(menu).lastElement() instanceof AboutPanel);
    AboutPanel about = (AboutPanel) tasks(menu).lastElement();
    host.frames(25); // it slides in before it takes touches
    assertTrue("the about text is drawn", textPixels(about) > 100);
    // CLOSE sits at offset (227,385) in the panel; the extra 10 lands inside the button.
    host.tap(about.posX + 227 + 10, about.posY + 385 + 10);
    until("CLOSE closes About", () -> tasks(menu).isEmpty());

    menu.sendEvent(30003);
    until("the info popup opens", () -> !tasks(menu).isEmpty());
    assertTrue(tasks(menu).lastElement() instanceof ActionMessage);
    ActionMessage popup = (ActionMessage) tasks(menu).lastElement();
    assertEquals(1, popup.count);
    host.frames(25);
    assertTrue("the popup's text is drawn", textPixels(popup) > 100);
  }

  /** Pixels of the texts' colour (yellow, palette 2) in the last frame, within w's box. */
  private int textPixels(Widget w) {
    BufferedImage img = host.gl.lastFrameImage();
    int n = 0;
    for (int y = w.posY; y < w.posY + w.height; y++) {
      for (int x = w.posX; x < w.posX + w.width; x++) {
        int c = img.getRGB(x, y);
        // Yellow test: red above 200, green above 150, blue below 100.
        if ((c >> 16 & 0xff) > 200 && (c >> 8 & 0xff) > 150 && (c & 0xff) < 100) n++;
      }
    }
    return n;
  }
}

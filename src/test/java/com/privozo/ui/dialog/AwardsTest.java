/*
 * Sets three sheep milestones, opens the awards panel from play and compares pixels 73 px apart to
 * check that the first three medals match. It drags the list up by 220 and expects scrollY below
 * -150. It then drags down by 300 and expects scrollY to rise but stay at 30 or less, and finally
 * closes back to state 2.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MyGame;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** AWARDS opens the achievements panel (MenuPanel), its medals side by side; an upward drag
 *  scrolls its list, a downward one brings it back but not past the top; CLOSE goes back to play. */
public class AwardsTest extends GameTest {
  @Test
  public void aDragScrollsTheListAndCloseGoesBackToPlay() {
    toPlay();
    BaseScene play = screen();
    GameController.store.ints[20] = 3; // three sheep milestones reached
    host.tap(80, 405);
    until("the panel", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof MenuPanel);
    MenuPanel panel = (MenuPanel) tasks(play).lastElement();
    host.frames(40);
    BufferedImage img = host.gl.lastFrameImage();
    // One sample row at panel.posY+170, with medals 73 px apart starting at x 505.
    int medal = img.getRGB(505, panel.posY + 170);
    assertEquals("the second medal beside the first", medal, img.getRGB(505 + 73, panel.posY + 170));
    assertEquals("the third beside the second", medal, img.getRGB(505 + 146, panel.posY + 170));
    host.drag(200, 420, 200, 200);
    int scrolled = panel.scrollY;
    assertTrue("scrolled up: " + scrolled, scrolled < -150);
    host.drag(200, 200, 200, 500);
    assertTrue("back, not past the top: " + panel.scrollY, panel.scrollY > scrolled && panel.scrollY <= 30);
    host.tap(480, 500); // CLOSE
    until("back to play", () -> play.ui.isIdle());
    assertEquals(2, MyGame.state);
  }
}

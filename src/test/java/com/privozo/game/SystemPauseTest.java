/*
 * Pauses and resumes the activity on the main menu and checks that GameCore.paused is set. It also
 * checks that the last frame holds light pixels from the pause text, and that a tap at the screen
 * centre clears paused.
 */
package com.privozo.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** A system pause leaves the pause screen with its text; a touch resumes the game. (The
 *  volume keys are checked in android.SoundTest.) */
public class SystemPauseTest extends GameTest {
  @Test
  public void thePauseScreenShowsItsTextAndATouchResumes() {
    toMainMenu();
    host.pause();
    host.resume();
    assertTrue("paused after the activity comes back", GameCore.paused);
    assertTrue("the pause text is drawn", whitePixels(host.gl.lastFrameImage()) > 0);
    host.tap(480, 270);
    assertFalse("a touch resumes", GameCore.paused);
  }

  /** Light grey to white pixels (the text is white on black). */
  private static int whitePixels(BufferedImage frame) {
    int n = 0;
    for (int y = 0; y < frame.getHeight(); y++)
      for (int x = 0; x < frame.getWidth(); x++) if ((frame.getRGB(x, y) & 0x808080) == 0x808080) n++;
    return n;
  }
}

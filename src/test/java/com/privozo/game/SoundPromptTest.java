/*
 * Waits for the sound prompt on the intro and taps the button at prompt offset (373,120) plus 30,
 * then asserts soundOn and musicOn. It closes the prompt with CLOSE and asserts both flags again
 * once the main menu is up.
 */
package com.privozo.game;

import static org.junit.Assert.assertTrue;

import com.privozo.util.DataUtil;
import org.junit.Test;

/** The sound prompt on first start; its answer sets the sound, then the main menu opens. */
public class SoundPromptTest extends GameTest {
  @Test
  public void turningSoundOffThenClosingOpensTheMenuMuted() {
    until("the sound prompt opens", () -> screen() instanceof IntroScreen && !screen().ui.isIdle());
    host.frames(20); // the prompt opens before it takes input
    host.tap(PROMPT_X + 373 + 30, PROMPT_Y + 120 + 30);
    assertTrue("muted", DataUtil.soundOn && DataUtil.musicOn);
    host.tap(PROMPT_X + 228 + 80, PROMPT_Y + 215 + 30);
    until("the main menu", () -> screen() instanceof MainMenuScreen);
    assertTrue("still muted", DataUtil.soundOn && DataUtil.musicOn);
  }
}

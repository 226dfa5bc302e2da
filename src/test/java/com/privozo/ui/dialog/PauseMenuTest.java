/*
 * Runs a game into play, then opens the pause menu three times and taps one row each time, going
 * by the row's y coordinate (248, 303, 358 at x 480). fromPauseMenu waits until the menu is the
 * top task of the scene and then waits until the row's dialog has replaced it. It returns that top
 * task for the test to cast and check. The sound and help detours are each closed and waited out
 * to an idle UI before the next pause tap. The last detour leaves play for good.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.privozo.game.BaseScene;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.util.DataUtil;
import org.junit.Test;

/** The pause button opens MenuScreen; its SOUND row opens the sound panel (the switch
 *  turns sound off), HELP the in-game help text (ActionMessage(1)), MAIN MENU the
 *  confirm (30011) whose YES returns to the main menu. */
public class PauseMenuTest extends GameTest {
  @Test
  public void theRowsOpenSoundAndHelpAndReturnToTheMainMenu() {
    toPlay();
    BaseScene play = screen();
    // Read before the switch is tapped, so the check holds whether sound started on or off: it
    // only asks that the tap flipped the value.
    boolean soundWas = DataUtil.soundOn;
    ActionMessage sound = (ActionMessage) fromPauseMenu(play, 248);
    assertEquals("the sound panel", 3, sound.count);
    host.tap(576, 275); // the switch
    assertNotEquals("the switch turns sound off", soundWas, DataUtil.soundOn);
    // The wait for an idle UI keeps the next pause tap from landing while this panel is still on
    // screen.
    close(play, 480, 370);
    ActionMessage help = (ActionMessage) fromPauseMenu(play, 303);
    assertEquals("the help panel", 1, help.count);
    assertTrue("its text is laid out", help.helpText.lines.size() > 1);
    close(play, 480, 455);
    ListCommand confirm = (ListCommand) fromPauseMenu(play, 358);
    assertEquals(30011, confirm.actionId);
    host.tap(373, 350); // YES
    until("the main menu", () -> screen() instanceof MainMenuScreen);
  }

  /** Opens the pause menu, taps the row at y and returns the dialog that row opens. */
  private Object fromPauseMenu(BaseScene play, int rowY) {
    // The pause button sits at the top of the play screen.
    host.tap(320, 25);
    // isEmpty is checked first, so lastElement is only asked of a stack that has a task.
    until("the pause menu", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof MenuScreen);
    // 40 frames let the menu settle before its row is tapped.
    host.frames(40);
    host.tap(480, rowY);
    // The row's dialog is pushed over the menu, so the top task stops being a MenuScreen once the
    // tap took effect.
    until("the row's dialog", () -> !(tasks(play).lastElement() instanceof MenuScreen));
    host.frames(40);
    // Returned as Object, because the rows open different types (ActionMessage, ListCommand) and
    // each caller casts to the one it expects.
    return tasks(play).lastElement();
  }

  private void close(BaseScene play, int x, int y) {
    host.tap(x, y);
    until("the dialog closes", () -> play.ui.isIdle());
  }
}

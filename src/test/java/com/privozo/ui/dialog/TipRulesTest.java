/*
 * Saves a fresh record with flag 22 set and starts a new game from it. While the game loads, it
 * checks every frame whether MyGame.state was ever -4. In play it then sets the coins stat below
 * 30 and later to 300 to bring up each coins tip. closeTip answers each tip, waiting for the tip's
 * state code and a TipDialog on top, tapping the box a given number of times, then OK. Flag 5 and
 * flag 24 then show whether the box ended unticked or ticked.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import org.junit.Test;

/** The tips' "don't show again": a saved record with the start tip's flag (22) starts the next
 *  game without that tip; a tip closed with the box ticked and unticked again keeps its flag 0
 *  (coins tip -2, flag 5), one closed ticked sets it (coins tip -1, flag 24). */
public class TipRulesTest extends GameTest {
  @Test
  public void theFlagIsSetOnlyWhenTickedAndASavedOneSkipsTheTip() {
    MainMenuScreen menu = toMainMenu();
    MyGame.initSaveData(); // a new game's fresh stats (no record yet)
    // Set on the fresh stats and written by the game's own record store before NEW GAME is tapped.
    GameController.store.ints[22] = 1;
    GameManager.recordStore.execute(); // saved as the game saves them
    host.tap(480, 310); // NEW GAME
    until("the new-game panel", () -> !menu.ui.isIdle());
    host.frames(20);
    host.tap(850, 460); // START
    boolean tip = false;
    // Up to 3000 frames, until both a new screen is up and the state is 2 (play).
    for (int i = 0; i < 3000 && !(screen() != menu && MyGame.state == 2); i++) {
      host.frame();
      // Kept across all frames, since a tip that came and went would leave no trace in the final
      // state.
      tip |= MyGame.state == -4;
    }
    assertEquals("play", 2, MyGame.state);
    assertFalse("without the start tip", tip);

    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[23] = 1;
    stats[6] = 20; // below 30: the coins tip (-2)
    // Two taps tick the box and untick it again, so flag 5 must stay 0.
    closeTip(play, -2, 2);
    assertEquals("unticked", 0, stats[5]);
    stats[6] = 300; // 250 and more: the other coins tip (-1)
    // One tap leaves the box ticked, so flag 24 must be set.
    closeTip(play, -1, 1);
    assertEquals("ticked", 1, stats[24]);
  }

  private void closeTip(BaseScene play, int code, int ticks) {
    // The tip's state code and a TipDialog on top must both hold before the box is tapped.
    until("tip " + code, () -> MyGame.state == code && !tasks(play).isEmpty() && tasks(play).lastElement() instanceof TipDialog);
    host.frames(40);
    for (int i = 0; i < ticks; i++) host.tap(220, 370); // "don't show again"
    host.tap(680, 370); // OK
    // Play again with an idle UI, so the next tip is not waited for while this one is still
    // closing.
    until("play", () -> MyGame.state == 2 && play.ui.isIdle());
  }
}

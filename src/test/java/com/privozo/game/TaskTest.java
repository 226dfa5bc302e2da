/*
 * Sets task 0 and moves taskTime forward so the task card slides in. It taps the card, answers YES
 * in the ConfirmDialog and checks that the card hides once the task is active. With progress one
 * short of the target, a hooked sheep's catch must end the task and pay the sheep's reward plus 30
 * coins and a gem.
 */
package com.privozo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privozo.data.Enemy;
import com.privozo.data.TextTable;
import com.privozo.ui.dialog.ConfirmDialog;
import org.junit.Test;

/** The task card slides in, a tap opens its ConfirmDialog, YES takes the task (the card
 *  goes), and the catch that reaches the task's target pays its reward and a gem. */
public class TaskTest extends GameTest {
  @Test
  public void theCardOffersATaskAndReachingItsTargetPays() {
    MyGame game = toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    MyGame.taskIndex = 0; // "Catch 3 sheep within 60 seconds", 30 coins
    game.taskTime = game.tasker.getPageCount(); // the 30 s before the card is offered
    until("the card is in", () -> game.bannerReady);
    host.tap(880, 210);
    until("its dialog", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof ConfirmDialog);
    host.frames(40);
    host.tap(233, 363); // YES
    until("the task is taken", () -> MyGame.taskActive && play.ui.isIdle());
    assertFalse("the card goes", game.tasker.isVisible());

    // groups[0][0] is used as task 0's target count, so one more catch reaches it.
    game.taskProgress = TextTable.groups[0][0] - 1; // all but the last sheep caught
    for (int i = 0; i < 60 && MyGame.state != 4; i++) {
      Enemy sheep = walkingOnScreen(true, 780);
      if (sheep != null) host.tap(sheep.posX - 60, 120);
      host.frames(15);
    }
    assertEquals("a sheep is hooked", 4, MyGame.state);
    int coins = stats[6], gems = stats[26], sheepCaught = stats[2];
    int reward = MyGame.board.monster.reward;
    until("the catch", () -> stats[2] > sheepCaught);
    assertFalse("the task is done", MyGame.taskActive);
    // The delta of 2 covers one coin-clock payout while waiting.
    assertEquals("the catch and the task's 30 coins", coins + reward + 30, stats[6], 2); // +2 coin clock
    assertEquals("and a gem", gems + 1, stats[26]);
  }
}

/*
 * Builds a sheep from the first item-table row. For each roll of 5, 6 and 7 it sets level progress
 * to the threshold and the sheep to state 7, so play reaches the cards. The roll is fixed while
 * the left card is tapped, and after CLOSE the matching stat must grow: haystacks ints[16] by 1,
 * double cards ints[17] by 1, gems ints[26] by 5.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;

import com.privozo.data.Enemy;
import com.privozo.data.Manage_two;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MyGame;
import com.privozo.util.DataUtil;
import java.util.Random;
import org.junit.Test;

/** The level-up pick's reward kinds besides coins (LevelUpTest): roll 5 gives a haystack, 6 a
 *  double card, 7 five gems. Each level is passed by the payout step (state 7) of a hooked sheep
 *  with the progress at the level's threshold. */
public class LevelUpRewardTest extends GameTest {
  @Test
  public void itemsAndGems() {
    toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[5] = stats[23] = stats[24] = 1; // no coin tips
    short[] def = Manage_two.itemDataTable[0]; // a sheep, made as spawnTargets makes it
    Enemy sheep = new Enemy();
    sheep.init(def[0], def[1], def[2], def[3], def[4], def[5], def[6], def[7], def[8], def[11], false);
    int[][] kinds = {{5, 16, 1}, {6, 17, 1}, {7, 26, 5}}; // roll, stat, amount
    for (int[] kind : kinds) {
      // Progress is set to the threshold at index stats[18]-1, the entry for the current level.
      stats[21] = MyGame.levelThresholds[stats[18] - 1];
      MyGame.board.monster = sheep;
      MyGame.state = 7;
      until("the cards", () -> MyGame.state == 13);
      Random roll = DataUtil.random;
      DataUtil.random = new Random() {
        @Override public int nextInt() { return kind[0]; }
      };
      host.tap(285, 390); // the left card
      DataUtil.random = roll;
      until("the reward", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof RewardDialog);
      // Read after the dialog opens but before CLOSE, since CLOSE is what grants the reward.
      int before = stats[kind[1]];
      host.frames(40);
      host.tap(460, 350); // CLOSE
      until("play", () -> MyGame.state == 2 && play.ui.isIdle());
      assertEquals("roll " + kind[0], before + kind[2], stats[kind[1]]);
    }
  }
}

/*
 * Sets the gems and coins straight in GameController.store.ints, opens the shop from play and buys
 * row by row at y 80, 186, 292 and 398. After each buy it checks the stat that buy raises and the
 * gems left. Each buy waits until the UI has no dialogs before the stats are read. The expected
 * balances are therefore fixed by the order of the buys. The test ends by closing the shop and
 * waiting for play.
 */
package com.privozo.ui.dialog;

import static org.junit.Assert.assertEquals;

import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MyGame;
import org.junit.Test;

/** The in-game shop (ActionMessage(2)) sells a haystack and a double card for 15 gems,
 *  the lasso upgrade for level * (2 * level + 4) gems and 100 coins for 20 gems, and refuses
 *  when the gems are short. CLOSE goes back to play. */
public class ShopTest extends GameTest {
  @Test
  public void itSellsForGemsAndRefusesWhenTheyAreShort() {
    toPlay();
    BaseScene play = screen();
    int[] stats = GameController.store.ints;
    stats[26] = 50; // gems
    stats[6] = 40; // coins, kept within 30-150 (+100 bought) so that no coins tip comes up
    // The shop button of the play screen; the next wait and assertion confirm it opened
    // ActionMessage with count 2.
    host.tap(80, 505);
    until("the shop", () -> !tasks(play).isEmpty() && tasks(play).lastElement() instanceof ActionMessage);
    assertEquals(2, ((ActionMessage) tasks(play).lastElement()).count);
    host.frames(40);
    buy(play, 80);
    assertEquals("a haystack", 6, stats[16]);
    assertEquals(35, stats[26]);
    buy(play, 186);
    assertEquals("a double card", 6, stats[17]);
    assertEquals(20, stats[26]);
    // Gems so far: 50 - 15 - 15 = 20; the upgrade at level 1 costs 1 * (2 * 1 + 4) = 6, leaving
    // 14.
    buy(play, 292);
    assertEquals("the upgrade, 6 gems at level 1", 2, stats[13]);
    assertEquals(14, stats[26]);
    // Level 2 would cost 2 * (2 * 2 + 4) = 16, more than the 14 gems left, so stats[13] stays 2.
    buy(play, 292);
    assertEquals("refused: level 2 costs 16", 2, stats[13]);
    int coins = stats[6];
    buy(play, 398);
    assertEquals("refused: 100 coins cost 20", 14, stats[26]);
    assertEquals(0, stats[6] - coins, 2); // the +2 coin payout may fall in between
    // Exactly the 20 gems the coins cost, so a granted purchase must bring the gems to 0.
    stats[26] = 20;
    buy(play, 398);
    assertEquals(0, stats[26]);
    assertEquals(100, stats[6] - coins, 2);
    host.tap(875, 488); // CLOSE
    until("back to play", () -> play.ui.isIdle() && MyGame.state == 2);
  }

  /** Taps a row's BUY; the purchase is made when the button's press effect ends. */
  private void buy(BaseScene play, int rowY) {
    // Every row's BUY is at x 880; only the y picks the item.
    host.tap(880, rowY);
    until("the press ends", () -> !play.ui.hasDialogs());
  }
}

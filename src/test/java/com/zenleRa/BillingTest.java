/*
 * Calls the game's purchase(2) twice against the host's market stub: first while it answers
 * unpaid, then after answerPurchased. Both times it checks the gems stat and the purchase
 * database. purchased() reads that database into a map of item id to count.
 */
package com.zenleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import com.privozo.game.GameController;
import com.privozo.game.GameTest;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Gems for money, as the gems dialog (ActionMessage(4)) buys them through the market. */
public class BillingTest extends GameTest {
  /**
   * The item id that purchase(2) sends, as the final assertion shows.
   */
  private static final String PACK_750 = "com.kuguo.taoyang.getcoin750";

  @Test
  public void gemsAreGrantedAndRecordedOnlyWhenTheMarketAnswersPurchased() {
    MyActivity activity = (MyActivity) host.activity;
    MyGame.initSaveData(); // the stats of a new game
    int gems = GameController.store.ints[26];

    GameManager.buyer.purchase(2); // the market answers unpaid
    // 10 frames give an answer time to arrive before the unchanged gems are checked.
    host.frames(10);
    assertEquals(gems, GameController.store.ints[26]);
    assertFalse(purchased(activity).containsKey(PACK_750));

    host.market.answerPurchased(activity);
    GameManager.buyer.purchase(2);
    // The grant arrives through the market's broadcasts, so it is waited for rather than checked
    // at once.
    until("750 gems are granted", () -> GameController.store.ints[26] == gems + 750);
    assertEquals(Integer.valueOf(1), purchased(activity).get(PACK_750));
  }

  private static Map<String, Integer> purchased(MyActivity activity) {
    Map<String, Integer> items = new HashMap<>();
    PurchaseDatabase db = new PurchaseDatabase(activity);
    // Column 0 is read as the item id and column 1 as its count.
    try (Cursor c = db.queryPurchasedItems()) {
      while (c.moveToNext()) items.put(c.getString(0), c.getInt(1));
    } finally {
      // Closed even when the query fails.
      db.close();
    }
    return items;
  }
}

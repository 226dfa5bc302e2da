/*
 * Checks that the banner and its close button always have the same visibility through three kinds
 * of change. These are the close button, the refresh task run by hand, and the game's closeAdView
 * and showAdView. Every check first draws a frame, since the visibility is changed by a handler on
 * the main looper.
 */
package com.zenleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import com.privozo.game.GameTest;
import com.privozo.game.com.GameManager;
import org.junit.Test;

/** The banner, its show/hide handler, the refresh timer's task and the close-ad button. */
public class AdsTest extends GameTest {
  private MyActivity activity;

  @Test
  public void theBannerHidesAndShowsAsToldAndTheCloseButtonHidesIt() {
    activity = (MyActivity) host.activity;
    activity.adTimer.cancel(); // its task is run by hand below, not at its real-time ticks
    // Same parent, so the close button sits in the same layout as the banner.
    assertSame(activity.adView.getParent(), activity.closeButton.getParent());
    assertShown(View.VISIBLE); // the blank ad was received

    activity.closeButton.performClick();
    assertShown(View.GONE);
    activity.adRefreshTask.run(); // the next refresh brings a received ad back
    assertShown(View.VISIBLE);

    GameManager.sdkMain.closeAdView(); // the game hides it and disallows ads
    assertShown(View.GONE);
    // After closeAdView, a refresh that receives an ad must not bring the banner back.
    activity.adRefreshTask.run();
    assertShown(View.GONE);
    GameManager.sdkMain.showAdView();
    assertShown(View.VISIBLE);
  }

  private void assertShown(int visibility) {
    host.frame(); // the handler runs on the main looper
    assertEquals(visibility, activity.adView.getVisibility());
    assertEquals(visibility, activity.closeButton.getVisibility());
  }
}

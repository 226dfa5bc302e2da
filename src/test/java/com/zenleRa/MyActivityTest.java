/*
 * Builds MyActivity through Robolectric's full create, start and resume, without the Host the
 * other tests use. It then checks what onCreate leaves behind: the static instance, the libGDX
 * listener, the banner placed in a layout, and the billing objects.
 */
package com.zenleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.privozo.game.GameApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
  @Test
  public void onCreateHandsTheGameToLibGdxAndSetsUpAdsAndBilling() {
    MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

    assertSame(activity, MyActivity.instance);
    assertTrue(activity.getApplicationListener() instanceof GameApplication);
    // A parent means onCreate added the banner to a layout.
    assertNotNull(activity.adView.getParent());
    // The stand-in ad view reports a blank ad as received, which shows the close button.
    assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
    assertNotNull(activity.billingService);
    assertNotNull(activity.purchaseDatabase);
  }
}

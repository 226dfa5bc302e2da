/*
 * Checks the first start: the intro appears with its logo sprite, the loading gauge is no longer
 * active and the keyguard is disabled. After host.close the keyguard is enabled again, and a
 * second Host.start in the same JVM sets GameApplication.running.
 */
package com.privozo.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import com.privozo.game.com.GameManager;
import com.zenleRa.MyActivity;
import com.zenleRa.host.Host;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;

/** The start loads the data behind the loading gauge, then shows the logo. The lock screen
 *  is back once the activity is destroyed, and a new start in the same process starts its tick
 *  loop. */
public class StartTest extends GameTest {
  @Test
  public void startLoadsThenShowsTheLogo() throws Exception {
    until("the intro", () -> screen() instanceof IntroScreen);
    assertNotNull("logo animation", ((IntroScreen) screen()).sprite);
    assertFalse("gauge done", GameManager.gauge.isActive());
    assertFalse("the lock screen is off while it runs", keyguardEnabled());

    host.close();
    assertTrue("the lock screen is back after destroy", keyguardEnabled());
    // host is reassigned so the @After close shuts this second activity.
    host = Host.start(MyActivity.class);
    assertTrue("a new start in the same process runs its tick loop", GameApplication.running);
  }

  private static boolean keyguardEnabled() {
    KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
    // Reads the enabled flag from the shadow of a newly made keyguard lock.
    return ((ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock(""))).isEnabled();
  }
}

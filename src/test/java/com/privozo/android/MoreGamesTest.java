/*
 * Robolectric test: it makes one browser resolvable for a view intent, reaches the entry with two
 * down keys and a tap on the main menu, waits until an activity start is recorded, and then checks
 * that intent's action and data.
 */
package com.privozo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import com.privozo.game.GameTest;
import org.junit.Test;

/** MORE GAMES (104) opens the URL in cf.fat's strings[3] through MyAndroid.openUrl. */
public class MoreGamesTest extends GameTest {
  @Test
  public void moreGamesStartsABrowserOnTheUrlFromCfFat() {
    // With checkActivities on, starting an intent that no registered activity resolves fails, so
    // only the browser added below can be started.
    shadowOf(host.activity.getApplication()).checkActivities(true); // the named browser is not installed,
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")); // another one is
    ResolveInfo browserApp = new ResolveInfo();
    browserApp.activityInfo = new ActivityInfo();
    browserApp.activityInfo.packageName = browserApp.activityInfo.name = "some.browser";
    // The resolve info is tied to this exact intent, so a start only succeeds when the game's
    // intent has the same action and data.
    shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(view, browserApp);
    toMainMenu();
    host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.key(KeyEvent.KEYCODE_DPAD_DOWN);
    host.tap(480, 310);
    // The start may happen on a later frame, so the test waits on a condition instead of checking
    // at once.
    until("a browser is started", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
    Intent browser = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://example.com/", browser.getDataString()); // cf.fat record 1, strings[3]
  }
}

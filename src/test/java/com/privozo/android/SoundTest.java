/*
 * Drives sound from the main menu: it checks that track 2 plays, counts plays of effect 116,
 * switches sound through menu events, pauses and resumes the host, and steps the music volume with
 * the volume keys, reading it back from the system AudioManager.
 */
package com.privozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import com.privozo.game.BaseScene;
import com.privozo.game.GameTest;
import com.privozo.game.MainMenuScreen;
import org.junit.Test;

/** The menu track and the effects play through MySoundPlayer and follow the sound
 *  setting; the track also follows the system pause and the volume keys. */
public class SoundTest extends GameTest {
  @Test
  public void theMenuTrackFollowsTheSoundSettingPauseAndVolumeKeys() {
    MainMenuScreen menu = toMainMenu(); // the prompt closed with sound on
    assertTrue("the menu track plays", playing(2));
    assertEquals("the prompt's CLOSE clicks", 1, effectPlays(116));
    // 117 is not among SoundList's ids; the check that follows shows these calls leave track 2
    // playing.
    BaseScene.playSound(3); // a track and an effect whose files are missing play nothing
    BaseScene.playSound(117);
    assertTrue(playing(2));
    menu.sendEvent(30002); // the sound popup's OFF
    assertFalse("sound off stops it", playing(2));
    menu.sendEvent(30001); // and its ON
    assertTrue("sound on starts it again", playing(2));
    host.pause();
    assertFalse("the system pause stops it", playing(2));
    host.resume();
    // The resume alone is not asserted to restart the track; the check follows a tap.
    host.tap(10, 10);
    assertTrue("a touch after the pause restarts it", playing(2));
    AudioManager am = (AudioManager) MyAndroid.activity.getSystemService(Context.AUDIO_SERVICE);
    int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    host.key(KeyEvent.KEYCODE_VOLUME_UP);
    // Each key press moves STREAM_MUSIC by one step, so up and then down return to the starting
    // volume.
    assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
    assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    menu.sendEvent(30002);
    host.tap(480, 310); // NEW GAME
    until("the new-game panel opens", () -> !menu.ui.isIdle());
    // The count is still 1 from the prompt, so the NEW GAME tap played no click.
    assertEquals("sound off silences the click", 1, effectPlays(116));
  }
}

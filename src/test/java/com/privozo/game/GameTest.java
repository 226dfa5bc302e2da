/*
 * Shared base for the game's Robolectric tests. Before each test it starts MyActivity through
 * Host, and after each test it closes it. Its helpers step frames until a condition holds, read a
 * scene's dialog queues by reflection, and inspect music clips and SoundPool effect plays.
 * toMainMenu and toPlay replay the taps from the first start to the main menu, or into running
 * play, and most tests begin from what they return. Every helper reads the game's statics, so it
 * assumes the activity from startTheActivity is the one running.
 */
package com.privozo.game;

import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import com.privozo.android.MediaClip;
import com.privozo.android.MyAndroid;
import com.privozo.android.MySoundPlayer;
import com.zenleRa.MyActivity;
import com.zenleRa.host.Host;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Runs MyActivity on the host as the start command does. The game keeps its state in statics,
 * so each test class runs in a JVM of its own (surefire reuseForks=false) with one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
  protected Host host;

  @Before
  public void startTheActivity() throws Exception {
    host = Host.start(MyActivity.class);
  }

  @After
  public void closeTheActivity() {
    host.close();
  }

  protected static BaseScene screen() {
    return GameCore.getInstance().currentScreen;
  }

  protected void until(String what, BooleanSupplier done) {
    // Steps at most 600 frames and stops as soon as done holds. It then asserts done, so a
    // condition that is never reached fails with the message what.
    for (int i = 0; i < 600 && !done.getAsBoolean(); i++) host.frame();
    assertTrue(what, done.getAsBoolean());
  }

  /** The tasks (dialogs) open or about to open on a scene, the newest last. */
  protected static Vector<Object> tasks(BaseScene scene) {
    Vector<Object> all = new Vector<>();
    try {
      // A field missing from the ui's class fails the test through AssertionError, so a partial
      // list is never returned.
      for (String name : new String[] {"mainQueue", "subQueue", "pending"}) {
        Field f = scene.ui.getClass().getDeclaredField(name);
        f.setAccessible(true);
        all.addAll((Vector<?>) f.get(scene.ui));
      }
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    return all;
  }

  /** Whether music track code (music/{code}.mp3) is playing through MySoundPlayer's clips. */
  protected static boolean playing(int track) {
    for (Object clip : MySoundPlayer.playingClips) {
      // Only the first clip with this code is checked; false when no clip matches.
      if (((MediaClip) clip).code == track) return ((MediaClip) clip).player.isPlaying();
    }
    return false;
  }

  /** How often effect code (music/{code}.mp3) has played from MySoundPlayer's SoundPool; the
   *  host's pool knows each effect by its file's offset in the package. */
  protected static int effectPlays(int code) {
    try (AssetFileDescriptor afd = MyAndroid.assets.openFd("m0/music/" + code + ".mp3")) {
      // The shadow pool keys its playbacks by the integer start offset, so the effect is looked up
      // by the same asset's offset.
      ShadowSoundPool pool = Shadow.extract(MySoundPlayer.soundPool);
      return pool.getResourcePlaybacks((int) afd.getStartOffset()).size();
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  /** From the start to the main menu: the sound prompt (pose 9, centred) is closed with CLOSE. */
  protected MainMenuScreen toMainMenu() {
    until("the sound prompt opens", () -> screen() instanceof IntroScreen && !screen().ui.isIdle());
    host.frames(20); // the prompt opens before it takes input
    // CLOSE is the prompt origin plus the button's offset plus a step into the button: x
    // 173+228+80 = 481, y 125+215+30 = 370.
    host.tap(PROMPT_X + 228 + 80, PROMPT_Y + 215 + 30);
    until("the main menu", () -> screen() instanceof MainMenuScreen);
    return (MainMenuScreen) screen();
  }

  /**
   * Origin of the sound prompt; the tap positions in toMainMenu and SoundPromptTest are built from
   * it.
   */
  protected static final int PROMPT_X = 173, PROMPT_Y = 125;

  /** From the start into play: NEW GAME, START on its panel, the level loads, the start tip (-4)
   *  is closed with OK, and the level starts (state 2). Returns the game (MyGame). */
  protected MyGame toPlay() {
    MainMenuScreen menu = toMainMenu();
    host.tap(480, 310); // NEW GAME, the entry shown first
    until("the new-game panel opens", () -> !menu.ui.isIdle());
    host.frames(20); // a tap within ~15 frames of the panel is dropped
    host.tap(850, 460); // START
    // Loading can take far longer than until's 600 frames, so this loop allows up to 3000 before
    // asserting.
    for (int i = 0; i < 3000 && !(MyGame.state == -4 && !screen().ui.isIdle()); i++) host.frame();
    assertTrue("the level loads and the start tip opens", MyGame.state == -4 && !screen().ui.isIdle());
    host.frames(40); // the tip slides in
    host.tap(680, 370); // its OK
    until("play", () -> MyGame.state == 2 && screen().ui.isIdle());
    // Play state lives both in MyGame's statics and in this handler's fields, so tests keep the
    // returned instance.
    return (MyGame) GameController.handler;
  }

  /** An enemy walking between x 150 and maxX, only a sheep (not the wolf) if sheepOnly. */
  protected static com.privozo.data.Enemy walkingOnScreen(boolean sheepOnly, int maxX) {
    // toArray takes a copy, so the loop reads a fixed list while the game may change caught.
    for (Object o : MyGame.caught.toArray()) {
      com.privozo.data.Enemy e = (com.privozo.data.Enemy) o;
      // Returns the first caught enemy in state 1 inside the x range; wide marks the wolf, which
      // sheepOnly skips; null when none fits.
      if (e.state == 1 && !(sheepOnly && e.wide) && e.posX > 150 && e.posX < maxX) return e;
    }
    return null;
  }
}

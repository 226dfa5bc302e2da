// Stands in for: the Android device around the program (its GL thread, its touch screen and keys,
// its process, the market app's billing service). It builds a libGDX AndroidApplication activity under Robolectric as the device
// would, hands AndroidGraphics the stand-in GL, gives it a 960x540 surface, then draws frames,
// sends touches and keys, and takes shots of the last frame. Used by Start and by tests.
// It holds no game logic: it creates the real classes and sets them going.
package com.zenleRa.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.market.billing.service.MarketBillingStub;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host implements AutoCloseable {
  public static final int WIDTH = 960, HEIGHT = 540;
  /** Real time per frame (the program's own threads run in real time); -Dframe.ms=... */
  public static final long FRAME_MS = Long.getLong("frame.ms", 16);

  public final ActivityController<? extends AndroidApplication> controller;
  public final AndroidApplication activity;
  public final AndroidGraphics graphics;
  public final StandInGL gl = new StandInGL(WIDTH, HEIGHT);
  /** The device's market billing service that the activity binds; it answers unpaid. */
  public final MarketBillingStub market = new MarketBillingStub();
  private boolean ended;
  private long downTime;

  // ---- the process: System.exit ends the program, not the JVM ----

  private static volatile boolean trapping;
  private static volatile Integer exitStatus;

  private static final class ExitTrap extends SecurityException {
    ExitTrap(int status) { super("System.exit(" + status + ")"); }
  }

  @SuppressWarnings("removal")
  private static final SecurityManager EXIT_TRAP = new SecurityManager() {
    @Override public void checkPermission(Permission perm) {}
    @Override public void checkPermission(Permission perm, Object context) {}
    // On a device System.exit ends the process; while trapping, here it throws ExitTrap on the
    // calling thread and keeps the first status.
    @Override public void checkExit(int status) {
      if (!trapping) return;
      if (exitStatus == null) exitStatus = status;
      throw new ExitTrap(status);
    }
  };

  /** Keeps a program thread that called System.exit from printing a stack trace. */
  private interface ExitQuiet extends Thread.UncaughtExceptionHandler {}

  @SuppressWarnings("removal")
  private static void trapExit(boolean on) {
    trapping = on;
    if (on) {
      exitStatus = null;
      System.setSecurityManager(EXIT_TRAP);
      Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      if (previous instanceof ExitQuiet) return;
      Thread.setDefaultUncaughtExceptionHandler((ExitQuiet) (t, e) -> {
        if (e instanceof ExitTrap) return; // the program's own thread called System.exit
        if (previous != null) previous.uncaughtException(t, e);
        else { System.err.print("Exception in thread \"" + t.getName() + "\" "); e.printStackTrace(); }
      });
    } else if (System.getSecurityManager() == EXIT_TRAP) {
      System.setSecurityManager(null);
    }
  }

  /** True once the program called System.exit. */
  public boolean exited() { return exitStatus != null; }

  /** True once the program ended (System.exit, or the activity finished and was destroyed). */
  public boolean ended() { return ended; }

  // ---- start ----

  private Host(Class<? extends AndroidApplication> activityClass) throws Exception {
    ShadowLog.stream = System.out; // android.util.Log (and so Gdx.app.log) prints
    // MediaPlayer data sources (music from assets) are all playable, 60 s long.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName("com.market.billing.service", "com.market.billing.service.MarketBillingService"), market);
    trapExit(true);
    try {
      controller = Robolectric.buildActivity(activityClass).setup();
      activity = controller.get();
      // The device's music volume, 7 of 15 (Robolectric starts the stream at 0, where a volume-up never lifts it).
      ((android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
      graphics = (AndroidGraphics) activity.getGraphics();
      // The GL thread never gets an EGL surface under Robolectric: do what it would do.
      Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", javax.microedition.khronos.opengles.GL10.class);
      setupGL.setAccessible(true);
      setupGL.invoke(graphics, gl.gl());
      graphics.onSurfaceChanged(gl.gl(), WIDTH, HEIGHT);
      idle();
    } catch (Exception | Error e) {
      trapExit(false);
      throw e;
    }
  }

  /** Builds the activity as the device would (create, start, resume), with a 960x540 surface. */
  public static Host start(Class<? extends AndroidApplication> activityClass) throws Exception {
    return new Host(activityClass);
  }

  // ---- frames ----

  /** Draws one frame as the GL thread would, then lets the main looper run for a frame's time. */
  public void frame() {
    if (ended) return;
    long start = System.nanoTime();
    guard(() -> {
      // Called on the test thread here, where a device calls it on its own GL thread.
      graphics.onDrawFrame(gl.gl());
      gl.endFrame();
      idle();
    });
    checkEnd();
    long left = FRAME_MS - (System.nanoTime() - start) / 1_000_000;
    if (left > 0 && !ended) sleep(left);
  }

  public void frames(int n) {
    for (int i = 0; i < n && !ended; i++) frame();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
  }

  private void guard(Runnable r) {
    try {
      r.run();
    } catch (RuntimeException e) {
      // Once System.exit was trapped, exceptions are dropped, since on a device the process would
      // already have ended.
      if (exitStatus == null) throw e;
    }
  }

  private void checkEnd() {
    if (ended) return;
    if (exitStatus != null) {
      ended = true;
      System.out.println("[host] the program called System.exit(" + exitStatus + ")");
    } else if (activity.isFinishing()) {
      System.out.println("[host] the activity is finishing");
      destroy();
    }
  }

  /** Runs lifecycle steps while another thread keeps drawing frames: AndroidGraphics' pause and
   *  destroy wait for the next frame. */
  private void withFrames(Runnable lifecycle) {
    AtomicBoolean stop = new AtomicBoolean();
    Thread pump = new Thread(() -> {
      while (!stop.get() && exitStatus == null) {
        try {
          graphics.onDrawFrame(gl.gl());
          gl.endFrame();
        } catch (RuntimeException | Error e) { // keep drawing: pause and destroy wait for a frame
          if (exitStatus == null) e.printStackTrace();
        }
        sleep(FRAME_MS);
      }
    }, "host-frames");
    pump.start();
    try {
      guard(lifecycle);
    } finally {
      stop.set(true);
      try { pump.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
  }

  /** Pause, stop and destroy the finishing activity. */
  private void destroy() {
    // On a device the system drives pause, stop and destroy after finish; here the host does it
    // once it sees isFinishing.
    ended = true;
    withFrames(() -> controller.pause().stop().destroy());
    System.out.println("[host] the activity is destroyed");
  }

  /** The system pauses the activity (as when another window comes in front); see resume(). */
  public void pause() {
    if (!ended) withFrames(controller::pause);
  }

  /** The activity comes back after pause(); the program resumes at the next frame. */
  public void resume() {
    if (!ended) guard(controller::resume);
    frame();
  }

  /** Ends the run: the activity finishes (unless the program already ended); System.exit is the JVM's again. */
  @Override
  public void close() {
    try {
      if (!ended) {
        guard(activity::finish);
        destroy();
      }
    } finally {
      trapExit(false);
    }
  }

  private static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  // ---- input: touches and keys go to the activity's window, as the device sends them ----

  private void touch(int action, float x, float y) {
    if (ended) return;
    long now = SystemClock.uptimeMillis();
    if (action == MotionEvent.ACTION_DOWN) downTime = now;
    // Every touch is a single pointer, unlike a device screen, which can report several at once.
    MotionEvent ev = MotionEvent.obtain(downTime, now, action, x, y, 0);
    ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
    guard(() -> activity.getWindow().getDecorView().dispatchTouchEvent(ev));
    ev.recycle();
    checkEnd();
  }

  /** Touch down, held for 3 frames, then up and one frame. */
  public void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    frames(3);
    touch(MotionEvent.ACTION_UP, x, y);
    frame();
  }

  /** Touch down at (x1, y1), 10 moves over 10 frames to (x2, y2), then up and one frame. */
  public void drag(int x1, int y1, int x2, int y2) {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    frame();
    for (int i = 1; i <= 10; i++) {
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f);
      frame();
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    frame();
  }

  /** Key down, a frame, key up, a frame. The key goes to the window's root view, as the device
   *  sends it: the focused libGDX view gets it first; one it leaves unhandled reaches the activity
   *  (so Back, unless the program catches it, also finishes the activity). */
  public void key(int keyCode) {
    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
      if (ended) return;
      long now = SystemClock.uptimeMillis();
      if (action == KeyEvent.ACTION_DOWN) downTime = now;
      KeyEvent ev = new KeyEvent(downTime, now, action, keyCode, 0);
      guard(() -> activity.getWindow().getDecorView().dispatchKeyEvent(ev));
      idle();
      checkEnd();
      frame();
    }
  }

  /** An Android key code from a KeyEvent name without its prefix (BACK, DPAD_UP, ...) or a number. */
  public static int keyCode(String nameOrCode) {
    if (nameOrCode.matches("\\d+")) return Integer.parseInt(nameOrCode);
    String name = nameOrCode.toUpperCase();
    try {
      return KeyEvent.class.getField(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name).getInt(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("unknown key: " + nameOrCode);
    }
  }

  /** Writes the last drawn frame as a PNG. */
  public void shot(File png) throws IOException {
    gl.writePng(png);
  }
}

// Stands in for: launching the app on a device and using it. The start command
//   mvn test -Dtest=Start -Devents=FILE
// runs the launcher activity under Robolectric through Host and feeds it the input in FILE, one
// event a line (blank lines and lines starting with # are skipped):
//   tap X Y                 touch down and up at surface pixel (X, Y) (0,0 = top left of 960x540)
//   drag X1 Y1 X2 Y2        touch down, move over 10 frames, up
//   key NAME-or-code        an Android key: BACK, MENU, DPAD_UP, ENTER, VOLUME_UP, ... or a number
//   wait FRAMES             draw that many frames (about 16 ms each)
//   shot FILE.png           write the last drawn frame as a PNG
//   pause                   the system pauses the activity (as when HOME is pressed)
//   resume                  the activity comes back after pause
// Without -Devents it draws 120 frames. At the end of the file the activity finishes (pause,
// destroy). It is not one of the tests: surefire's default includes do not pick it up.
// -Dfiles=DIR keeps the program's local files (its saves) in DIR from one run to the next, as a
// device keeps an app's files: they are copied in before the start and back after the end.
package com.zenleRa.host;

import com.badlogic.gdx.backends.android.AndroidApplication;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
  /** The launcher activity; -Dactivity=... runs another AndroidApplication. */
  public static final String ACTIVITY = "com.zenleRa.MyActivity";

  @Test
  public void run() throws Exception {
    Class<? extends AndroidApplication> activity =
        Class.forName(System.getProperty("activity", ACTIVITY)).asSubclass(AndroidApplication.class);
    String events = System.getProperty("events");
    List<String> lines = events == null || events.isEmpty()
        ? List.of("wait 120") : Files.readAllLines(new File(events).toPath());
    File kept = System.getProperty("files") == null ? null : new File(System.getProperty("files"));
    File local = RuntimeEnvironment.getApplication().getFilesDir();
    if (kept != null) copyFiles(kept, local);
    try (Host host = Host.start(activity)) {
      for (int n = 0; n < lines.size() && !host.ended(); n++) {
        String line = lines.get(n).trim();
        if (line.isEmpty() || line.startsWith("#")) continue;
        String[] w = line.split("\\s+");
        System.out.println("[host] " + line);
        switch (w[0]) {
          case "tap" -> host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
          case "drag" -> host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
              Integer.parseInt(w[3]), Integer.parseInt(w[4]));
          case "key" -> host.key(Host.keyCode(w[1]));
          case "wait" -> host.frames(Integer.parseInt(w[1]));
          case "shot" -> host.shot(new File(line.substring(4).trim()));
          case "pause" -> host.pause();
          case "resume" -> host.resume();
          default -> throw new IllegalArgumentException(events + ":" + (n + 1) + ": unknown event: " + line);
        }
      }
    } finally {
      if (kept != null) copyFiles(local, kept);
    }
  }

  private static void copyFiles(File from, File to) throws java.io.IOException {
    to.mkdirs();
    File[] files = from.listFiles();
    if (files == null) return;
    // Only regular files directly in the folder are copied, so subfolders of the files directory
    // are not kept from one run to the next, unlike a device, which keeps an app's whole files
    // directory.
    for (File f : files)
      if (f.isFile()) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }
}

// Stands in for: libGDX 0.9.9 com.badlogic.gdx.utils.GdxNativesLoader.load(), which loads the
// gdx native library. Under the host every gdx native method has a Java shadow instead, so
// loading is a no-op (no natives jar, same on x86 and Arm).
package com.zenleRa.host;

import com.badlogic.gdx.utils.GdxNativesLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Returns at once, where libGDX would extract the gdx shared library and load it.
 */
@Implements(value = GdxNativesLoader.class, isInAndroidSdk = false)
public class ShadowGdxNativesLoader {
  @Implementation
  public static void load() {}
}

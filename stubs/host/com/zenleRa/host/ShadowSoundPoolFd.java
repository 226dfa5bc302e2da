// Stands in for: the device's SoundPool loading a sound from an AssetFileDescriptor, which
// Robolectric's SoundPool shadow leaves to a native call that gives every sound id 0. Here each
// load gets an id of its own, recorded under the file's offset in the package, so that
// getResourcePlaybacks(offset) tells which effect played. Each play is printed with its id, which
// the game's own log pairs with the effect's code when it loads them ("key===123 value==20").
package com.zenleRa.host;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Loads take the resource-id path with the file's start offset as the id; the descriptor's length
 * is never read, unlike SoundPool.
 */
@Implements(SoundPool.class)
public class ShadowSoundPoolFd extends ShadowSoundPool {
  @Implementation
  protected int load(AssetFileDescriptor afd, int priority) {
    return load(null, (int) afd.getStartOffset(), priority);
  }

  @Implementation
  protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
    System.out.println("[host] effect " + soundId + " plays");
    return super._play(soundId, left, right, priority, loop, rate);
  }
}

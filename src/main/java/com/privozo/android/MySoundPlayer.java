/*
 * Plays game audio by integer code: music codes run through MediaClip players kept in
 * playingClips, and effect codes run through one SoundPool whose load ids are kept in soundIds.
 * Asset descriptors are opened once per code and kept in soundCache, trying the module path before
 * the localized path. initialize() must run first, since it builds soundPool and soundIds, which
 * resumeMusic, stopAll and pauseMusic iterate without a null check. The volume methods step the
 * system music stream and copy its new level into leftVolume and rightVolume.
 */
package com.privozo.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import com.privozo.util.SoundEngine;
import com.privozo.util.com.AudioFormats;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Codes below 100 are music played through MediaClip with looping on. Codes 100 and up are effects
 * loaded into the SoundPool by initialize().
 */
public class MySoundPlayer extends SoundEngine {
    /**
     * Maps a game code to its SoundPool sample id; it stays null when initialize() finds no sound
     * list.
     */
    private static HashMap<Integer, Integer> soundIds;
    /**
     * Most effect streams the pool plays at the same time.
     */
    private static int maxStreams = 7;
    /**
     * Hold a step of the system music stream copied from AudioManager, passed unchanged to
     * setVolume and SoundPool.play.
     */
    public static float leftVolume = 5, rightVolume = 5;
    public static Vector playingClips = new Vector();
    /**
     * Maps a code to its AssetFileDescriptor; entries are never removed, so each code that opens
     * successfully is opened only once.
     */
    public static Hashtable soundCache = new Hashtable();
    public static SoundPool soundPool = null;
  
    private static AssetFileDescriptor openAsset(String path) {
        try {
            String modulePath = DataManager.buildModulePath(path);
            // A leading slash is dropped because AssetManager paths are relative to the assets
            // root.
            if (modulePath.charAt(0) == '/') {
                modulePath = modulePath.substring(1);
            }
            AssetFileDescriptor fd = null;
            // A failure on the module path is swallowed so the localized path is tried next; a
            // failure there is printed and null is returned.
            try {
                fd = MyAndroid.assets.openFd(modulePath);
            } catch (Exception e) {
            }
            if (null != fd) {
                return fd;
            }
            String localizedPath = DataManager.buildLocalizedPath(path);
            if (localizedPath.charAt(0) == '/') {
                localizedPath = localizedPath.substring(1);
            }
            return MyAndroid.assets.openFd(localizedPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static AssetFileDescriptor openMusicFd(int code) {
        Object obj = soundCache.get(new Integer(code));
        AssetFileDescriptor afd = null;
        if (obj == null) {
            // Music and effects both read /music/<code>.mp3; the branches differ only in the
            // soundIds guard.
            if (code < 100) {
                afd = openAsset("/music/" + code + ".mp3");
            } else {
                // Effect codes return null until initialize() has created soundIds.
                if (soundIds == null) {
                    return null;
                }
                afd = openAsset("/music/" + code + ".mp3");
            }
            if (afd != null) {
                soundCache.put(code, afd);
            }
        } else {
            afd = (AssetFileDescriptor) obj;
        }
        return afd;
    }
    
    @Override
    public final void initialize() {
        int[] ids = null;
        AudioFormats audio = (AudioFormats)GameManager.newInstance("com.privozo.util.SoundList");
        if (audio != null) {
            ids = audio.getSoundIds();
        }
        AudioManager am = (AudioManager) MyAndroid.activity.getSystemService(Context.AUDIO_SERVICE);
        // When the stream is muted, the game's own level becomes 5 while the system stream stays
        // at 0.
        if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            am.setMode(AudioManager.MODE_NORMAL);
            leftVolume = 5;
            rightVolume = 5;
        } else {
            leftVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            rightVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if (null != ids) {
            soundIds = new HashMap();
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            for (int i = 0; i < ids.length; ++i) {
                AssetFileDescriptor afd = openMusicFd(ids[i]);
                // Maps each game code to the id the pool returns for it; a missing file has none.
                if (afd != null) {
                    soundIds.put(ids[i], soundPool.load(afd, 100));
                }
            }
        }
    }
    
    @Override
    public final void play(int code) {
        if (code < 100) {
            // An existing clip for this code is restarted rather than adding a second player.
            // start() does nothing while the clip is already playing.
            for (int i = 0; i < playingClips.size(); ++i) {
                MediaClip mc = (MediaClip)playingClips.elementAt(i);
                if (mc.code == code) {
                    mc.start();
                    return;
                }
            }
            AssetFileDescriptor afd = openMusicFd(code);
            if (afd == null) {
                return;
            }
            MediaClip mc = new MediaClip(code, afd);
            mc.setVolume(leftVolume, rightVolume);
            // looping is set before start() so the player repeats instead of registering the
            // completion listener.
            mc.looping = true;
            mc.start();
            // The clip is listed after start(), so a clip whose player failed to prepare is still
            // kept and found by later play() calls.
            playingClips.add(mc);
            return;
        }
        // Effects play once (loop 0) at priority 1 and normal rate; a code missing from soundIds,
        // or any call before initialize(), is ignored.
        if (null != soundIds && soundIds.containsKey(code)) {
            soundPool.play(soundIds.get(code).intValue(), leftVolume, rightVolume, 1, 0, 1.0f);
        }
    }
    
    @Override
    public final void resumeMusic() {
        for (int i = 0; i < playingClips.size(); ++i) {
            MediaClip ms = (MediaClip)playingClips.elementAt(i);
            if (ms.player != null) {
                System.out.println("resume");
                ms.player.start();
            }
        }
        // Needs initialize() to have built soundIds from a sound list.
        for (Map.Entry<Integer, Integer> entry : soundIds.entrySet()) {
            soundPool.resume(entry.getValue());
        }
    }
    
    @Override
    public final void stop(int code) {
        // Only music codes are handled; effect codes fall through and nothing stops them.
        if (code < 100) {
            for (int i = 0; i < playingClips.size(); ++i) {
                MediaClip ms = (MediaClip)playingClips.elementAt(i);
                if (ms.code == code) {
                    ms.pause();
                    ms.player.release();
                    // The clip is paused, released and dropped, so the next play() builds a fresh
                    // clip.
                    playingClips.removeElementAt(i);
                    return;
                }
            }
            return;
        }
    }
    
    @Override
    public final void stopAll() {
        // Clips are paused rather than released, so resumeMusic can start them again.
        for (int i = 0; i < playingClips.size(); ++i) {
            ((MediaClip)playingClips.elementAt(i)).pause();
        }
        for (Map.Entry<Integer, Integer> entry : soundIds.entrySet()) {
            soundPool.stop(entry.getValue());
        }
    }
    
    @Override
    public final void pauseMusic() {
        System.out.println("MySoundPlayer pause");
        // Pauses the clips in place and then each pooled sample id; like stopAll, it needs
        // soundIds to be non-null.
        for (int i = 0; i < playingClips.size(); ++i) {
            ((MediaClip)playingClips.elementAt(i)).pause();
        }
        Iterator<HashMap.Entry<Integer, Integer>> it = soundIds.entrySet().iterator();
        System.out.println(it.hasNext());
        while (it.hasNext()) {
            HashMap.Entry<Integer, Integer> entry = it.next();
            Integer key = entry.getKey();
            Integer value = entry.getValue();
            System.out.println("key==="+key+"    value=="+value);
            soundPool.pause(value);
        }
    }
    
    @Override
    public final void releaseMusic() {
        // Unlike stop(), this stops and releases every clip and nulls its player, then empties the
        // list, so later play() calls build new clips.
        for (int i = 0; i < playingClips.size(); ++i) {
            MediaClip ms = (MediaClip)playingClips.elementAt(i);
            if (ms.player != null) {
                ms.player.stop();
            }
            if (ms.player != null) {
                ms.player.release();
                ms.player = null;
            }
        }
        playingClips.removeAllElements();
    }

    @Override
    public final void volumeDown() {
        AudioManager am = (AudioManager) MyAndroid.activity.getSystemService(Context.AUDIO_SERVICE);
        // Lowers the stream by one step (flag 1 shows the system volume UI) and reads back the new
        // level.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, 1);
        leftVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        rightVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Below 2 the new level is stored but the clips keep their old volume: stepping from 2 to
        // 1 leaves playing clips at 2.
        if (leftVolume < 2) {
            return;
        }
        for (int i = 0; i < playingClips.size(); ++i) {
            ((MediaClip)playingClips.elementAt(i)).setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public final void volumeUp() {
        AudioManager am = (AudioManager) MyAndroid.activity.getSystemService(Context.AUDIO_SERVICE);
        if (am.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
            // A silent stream is put back in normal mode before it is raised.
            am.setMode(AudioManager.MODE_NORMAL);
        }
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, 1, 1);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        leftVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        rightVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        System.out.println("setDown leftValume=" + leftVolume);
        // At the maximum the clips are not updated, so stepping from max-1 to max leaves them at
        // max-1.
        if (leftVolume >= maxVolume) {
            return;
        }
        for (int i = 0; i < playingClips.size(); ++i) {
            ((MediaClip)playingClips.elementAt(i)).setVolume(leftVolume, rightVolume);
        }
    }
}

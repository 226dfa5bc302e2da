/*
 * Plays one audio clip from an asset descriptor through a single MediaPlayer, keyed by the integer
 * code the sound player uses to find it again. The constructor sets the data source and prepares
 * synchronously, so start() can follow at once. Setting looping before start() decides whether the
 * player repeats or gets a completion listener.
 */
package com.privozo.android;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps one MediaPlayer for one game code, held in code.
 */
public final class MediaClip implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The sound player sets this to null after release, which is why start, setVolume and pause
     * check it first.
     */
    public MediaPlayer player;
    public boolean looping = false;
    public int code = 0;

    public MediaClip(int code, AssetFileDescriptor afd) {
        this.code = code;
        this.player = new MediaPlayer();
        try {
            FileDescriptor fd = afd.getFileDescriptor();
            // Source failures are only printed and construction goes on, so prepare() below is
            // still tried and can leave a player that exists but is unprepared.
            this.player.reset();
            this.player.setDataSource(fd, afd.getStartOffset(), afd.getLength());

            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.player.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        if (this.player != null) {
            System.out.println("sound start  ="+this.player.isPlaying());
            // A clip that is already playing is left alone, so repeated start() calls do not
            // restart it.
            if (!this.player.isPlaying()) {
                if (looping) {
                    this.player.setLooping(true);
                } else {
                    this.player.setOnCompletionListener(this);
                }
                this.player.start();
            }
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            // Resets the failing player and starts a separate player built from code as a resource
            // id; that new player is not stored in player.
            mp.reset();
            MediaPlayer.create(MyAndroid.activity, code).start();
        }
        // returning false lets onCompletion() be called
        return false;
    }

    public final void setVolume(float left, float right) {
        if (this.player != null) {
            this.player.setVolume(left, right);
        }
    }
    
    public final void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }
}

/*
 * Plays numbered music tracks and sound effects from the /music folder through libGDX, or forwards
 * calls to a platform SoundEngine when initialize manages to create one; each public method
 * branches on platformPlayer, which stays null until initialize runs. The libGDX path keeps its
 * state in static fields, so all instances share the loaded tracks, effects, file handles and
 * volume. Music loops and stays in musicTracks until stop or releaseMusic disposes it, while
 * pauseMusic, stopAll and resumeMusic only pause or replay what is loaded. Effects are loaded on
 * their first play and kept for replays.
 */
package com.privozo.util.com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.SoundEngine;

import java.util.Hashtable;
import java.util.Vector;

public class SoundManager_Gdx extends SoundEngine
{    

	/**
	 * Shared level for music and for newly created effects; it starts at 1.0 and moves 0.05 per
	 * volumeUp or volumeDown step.
	 */
	public static float volume = 1.0f;
	public static Vector musicTracks = new Vector();
	/**
	 * Maps each effect path to its FileHandle, filled the first time that path is played.
	 */
	public static Hashtable fileCache = new Hashtable();
	public static boolean audioNeedsInit = true;
	public static Vector soundEffects = new Vector();
	AudioDevice audioDevice;
    /**
     * While this is null, every method works on the static lists above.
     */
    public SoundEngine platformPlayer = null;
    
    @Override
    public final void  initialize ()
    {
        // When newInstance yields null, platformPlayer stays null and this instance keeps to the
        // libGDX path.
        Object obj = GameManager.newInstance("com.privozo.android.MySoundPlayer");
        if (obj != null)
        {
            platformPlayer = (SoundEngine)obj;
            platformPlayer.initialize();
        }
    }
    
    // ids below 100 are looping music tracks, the rest are sound effects
    @Override
    public final void  play (int id)
    {        
        if (platformPlayer == null)
        {                	
        	// audioNeedsInit is static, so only the first instance to reach here opens the 44100
        	// Hz stereo device.
        	if (audioNeedsInit)
        	{
        		audioDevice = Gdx.app.getAudio().newAudioDevice(44100, false);
        		audioNeedsInit = false;
        	}
        	if (id < 100)
        	{
        		// A track already loaded for this id is played again, which resumes it if paused,
        		// and no second Music is opened.
        		for (int i = 0; i < musicTracks.size(); i++)
        		{
        			MusicTrack existing = (MusicTrack)musicTracks.elementAt(i);
        			if (existing.id == id)
        			{
        				existing.play();
        				return;
        			}        			
        		}
        		
        		MusicTrack track = new MusicTrack();
        		
        		// The later flag wins: with both useOgg and useMp3 set, id 5 loads /music/5.mp3;
        		// with neither, /music/5.wav.
        		String file = "/music/" + id + ".wav";
        		if (useOgg)
        		{
        			file = "/music/" + id + ".ogg";
        		}
        		if (useMp3)
        		{
        			file = "/music/" + id + ".mp3";
        		}
        		
        		track.id = id;
        		FileHandle handle = JFile_Gdx.resolveHandle(file);
        		track.music = Gdx.audio.newMusic(handle);
        		// The track loops and takes the shared volume before it starts, then stays in
        		// musicTracks for later play, stop and volume calls.
        		track.music.setLooping(true);
        		track.setVolume(volume);
        		track.play();      
        		
        		musicTracks.addElement(track);
        	}
        	else
        	{
        		String file = "/music/" + id + ".wav";
        		if (useOgg)
        		{
        			file = "/music/" + id + ".ogg";
        		}
        		if (useMp3)
        		{
        			file = "/music/" + id + ".mp3";
        		}
        		
        		FileHandle handle = (FileHandle) fileCache.get(file);
        		if (handle == null)
        		{
        			handle = JFile_Gdx.resolveHandle(file);
        			fileCache.put(file, handle);
        		}
        		
        		// A loaded effect returns here, so each effect id gets one Sound however often it
        		// is played.
        		for (int i = 0; i < soundEffects.size(); i++)
        		{
        			SoundEffect existing = (SoundEffect)soundEffects.elementAt(i);
        			if (existing.id == id)
        			{
        				if (existing.sound != null)
        					existing.sound.play(existing.volume);  
        				return;
        			}        			
        		}
        		
        		SoundEffect effect = new SoundEffect();
        		effect.id = id;
        		handle = JFile_Gdx.resolveHandle(file);
        		effect.sound = Gdx.audio.newSound(handle);
        		effect.volume = volume;
        		// The first play passes the shared volume; replays above pass the same stored volume.
        		if (effect.sound != null)
        			effect.sound.play(effect.volume);
        		
        		soundEffects.addElement(effect);
        	}
        }
        else
        	platformPlayer.play(id);
        	
        
    }    
	
	@Override
	public final void  resumeMusic ()
	{	
		// Plays every loaded track, whether or not it was playing before the last pauseMusic or
		// stopAll.
		if (platformPlayer != null)
			platformPlayer.resumeMusic();
		else
		for (int i = 0; i < musicTracks.size(); i++)
		{
			MusicTrack track = (MusicTrack)musicTracks.elementAt(i);
			if (track.music != null)
            	track.music.play();
		}
		
	}
	
	@Override
	public final void  stop (int id)
	{
		if (platformPlayer == null)
		{
			// Only music tracks are searched, so on the libGDX path stopping an effect id does
			// nothing.
			for (int i = 0; i < musicTracks.size(); i++)
			{
				MusicTrack track = (MusicTrack)musicTracks.elementAt(i);
				if (track.id == id)
				{
					// The track is disposed and removed from the list, so the next play of this id
					// opens the file again.
					track.pause();
					if (track.music != null)
						track.music.dispose();
					musicTracks.removeElementAt(i);		
					
					break;
				}
			}
		}
		else
			platformPlayer.stop(id);		
	}
	
	@Override
	public final void  stopAll ()
	{    
		// When DataUtil.soundOn is false nothing is stopped, not even through platformPlayer.
		if (DataUtil.soundOn)
		{
			if (platformPlayer == null)
			{
				for (int i = 0; i < musicTracks.size(); i++)
				{
					MusicTrack track = (MusicTrack)musicTracks.elementAt(i);
					// Tracks are paused, not disposed, so resumeMusic can start them again.
					track.pause();
				}
				for (int i = 0; i < soundEffects.size(); i++)
				{
					SoundEffect effect = (SoundEffect)soundEffects.elementAt(i);
					if (effect.sound != null)
						effect.sound.stop();
				}
			}
			else
				platformPlayer.stopAll();
		}
	}
	
	@Override
	public final void  pauseMusic ()
	{	
		if (platformPlayer != null)
			platformPlayer.pauseMusic();
		else
		for (int i = 0; i < musicTracks.size(); i++)
		{
			MusicTrack track = (MusicTrack)musicTracks.elementAt(i);
			track.pause();
		}		
	}
    
 @Override
 public final void  releaseMusic ()
 {      
	 if (platformPlayer == null)
	 {
	 
		 // Only music is stopped, disposed and dropped; loaded effects remain cached.
		 for (int i = 0; i < musicTracks.size(); i++)
		 {
			 MusicTrack track = (MusicTrack)musicTracks.elementAt(i);			
            if (track.music != null)
            {
            	 track.music.stop();
            	 track.music.dispose();
            }
		 }    
		 musicTracks.removeAllElements();
	 }
	 else
		 platformPlayer.releaseMusic();
    }
    
    @Override
    public final void volumeDown()
    {    	
    	if (platformPlayer != null)
    		platformPlayer.volumeDown();
    	else if (volume > 0)
    	{
    		// Only loaded music follows the change at once; effects keep the volume stored when
    		// they were created, and later effects take the new value. Example: 1.0 falls to 0.95,
    		// then 0.9.
    		volume -= 0.05f;
    		for (int i = 0; i < musicTracks.size(); i++)
    		{
    			MusicTrack track = (MusicTrack)musicTracks.elementAt(i);
    			track.setVolume(volume);
    		}
    	}
    }

    @Override
    public final void volumeUp()
    {
    	if (platformPlayer != null)
    		platformPlayer.volumeUp();
    	else if (volume <= 1)
    	{
    		// Mirrors volumeDown: 0.9 rises to 0.95 and the loaded tracks follow.
    		volume += 0.05f;
    		for (int i = 0; i < musicTracks.size(); i++)
    		{
    			MusicTrack track = (MusicTrack)musicTracks.elementAt(i);
    			track.setVolume(volume);
    		}
    	}
    }
    
   
}

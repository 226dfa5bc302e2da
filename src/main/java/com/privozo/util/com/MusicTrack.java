/*
 * Wraps a libGDX Music with the numeric id it was loaded for; each method does nothing while music
 * is null.
 */
package com.privozo.util.com;

import com.badlogic.gdx.audio.Music;

public final class MusicTrack
{
	public int id = -1;
	public Music music = null;
	
	public MusicTrack()
	{
		
	}
	
	public final void play()
	{		
		if (music != null)
			music.play();
	}
	
	public final void setVolume(float volume)
	{
		if (music != null)
			music.setVolume(volume);
	}
	
	public final void pause()
	{		
		if (music != null)
			music.pause();		
	}
}

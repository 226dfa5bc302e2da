/*
 * Gives AudioFormats its fixed list of effect ids to load; the list skips 100, 101, 117 and 118.
 */
package com.privozo.util;

import com.privozo.util.com.AudioFormats;

/**
 * Effect ids (100 and up) that MySoundPlayer loads into its SoundPool from music/{id}.mp3. 105-114
 * are the enemy sounds, soundBase 0-9 plus 105; soundBase 10 is silent.
 */
public class SoundList extends AudioFormats
{
	/**
	 * Each call builds a new array, so a caller may change the result without touching the list.
	 */
	@Override
	public final int[] getSoundIds()
	{
		return new int[] { 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
				119, 120, 121, 122, 123, 124 };
	}
}

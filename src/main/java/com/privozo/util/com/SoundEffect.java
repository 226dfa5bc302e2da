/*
 * Pairs a libGDX Sound with its id and the volume it replays at.
 */
package com.privozo.util.com;

import com.badlogic.gdx.audio.Sound;

public final class SoundEffect
{
	public int id = -1;
	public Sound sound = null;
	public float volume = 9;
}

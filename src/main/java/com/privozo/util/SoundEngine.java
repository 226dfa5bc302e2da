/*
 * Declares the sound interface the game calls: a platform subclass implements initialize, play and
 * stop by id, stopAll, and the music pause, resume, release and volume steps.
 */
package com.privozo.util;

/**
 * Music and sound-effect player. GameManager.loadSdkModules loads the platform's one by name
 * (SoundManager_Gdx, which hands its calls on to MySoundPlayer on Android).
 */
public abstract class SoundEngine {
	/**
	 * Static flags, so one setting holds for every instance; music starts off and MP3, not OGG, is
	 * the format chosen.
	 */
	public static boolean musicOn = false;
	public static boolean useMp3 = true;
	public static boolean useOgg = false;

	public abstract void initialize();

	public abstract void play(int id);

	public abstract void resumeMusic();

	public abstract void stop(int id);

	public abstract void stopAll();

	public abstract void pauseMusic();

	public abstract void releaseMusic();

	public abstract void volumeDown();

	public abstract void volumeUp();
}

/*
 * Holds two parallel five-entry arrays, audio MIME types and file extensions in matching order,
 * and asks subclasses for sound ids.
 */
package com.privozo.util.com;

abstract public class AudioFormats
{
	public abstract int[] getSoundIds();
	public static String[] mimeTypes = { "audio/midi", "audio/mpeg", "audio/x-wav", "audio/amr", "audio/ogg"};
	public static String[] fileExtensions = { "mid", "mp3", "wav", "amr", "ogg"};
}

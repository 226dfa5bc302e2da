/*
 * reset must run before keyIndexOf, which reads KeyMapper.keyTable and the codes and indices
 * arrays that reset builds. A lookup checks the keypad table first and returns the matching
 * position, then scans the parallel codes and indices arrays.
 */
package com.privozo.util.com;

import com.badlogic.gdx.Input.Keys;
import com.privozo.util.KeyMapper;

/**
 * libGDX (Android) key codes for KeyMapper. keyIndexOf gives a code's key index: 0-9 digits, 10 star,
 * 11 pound, 12 left, 13 up, 15 right, 17 down, 18 fire, 33 left soft key, 34 right soft key, and
 * -111 for any other code. KeyMapper's own codes (keyUpCode and the others, sent by touches on the
 * menu) map to the same indices. reset also sets KeyMapper.keyTable, the codes of the keypad keys
 * 0-11 by index.
 */
public class KeyCode_Gdx extends KeyCodeTable
{
	/**
	 * Parallel arrays of 15 entries each: codes[i] maps to indices[i]; both stay null until reset
	 * runs.
	 */
	public static int[] codes = null;
	public static byte[] indices = null;

	@Override
	public final void reset()
	{
		KeyMapper.keyTable = new byte[] { Keys.NUM_0, Keys.NUM_1, Keys.NUM_2, Keys.NUM_3, Keys.NUM_4,
				Keys.NUM_5, Keys.NUM_6, Keys.NUM_7, Keys.NUM_8, Keys.NUM_9, Keys.STAR, Keys.POUND };
		codes = new int[] { Keys.DPAD_LEFT, Keys.DPAD_UP, Keys.DPAD_RIGHT, Keys.DPAD_DOWN,
				Keys.DPAD_CENTER, Keys.ENTER, Keys.SOFT_LEFT, Keys.SOFT_RIGHT, Keys.MENU, Keys.BACK,
				KeyMapper.keyLeftCode, KeyMapper.keyUpCode, KeyMapper.keyRightCode,
				KeyMapper.keyDownCode, KeyMapper.keyFireCode };
		// ENTER shares 18 with DPAD_CENTER, MENU shares 33 with the left soft key, and BACK shares
		// 34 with the right.
		indices = new byte[] { 12, 13, 15, 17, 18, 18, 33, 34, 33, 34, 12, 13, 15, 17, 18 };
	}

	@Override
	public final byte keyIndexOf(int code)
	{
		// Keypad codes come first: a code found in both tables returns its keyTable position.
		for (int i = 0; i < KeyMapper.keyTable.length; i++)
		{
			if (code == KeyMapper.keyTable[i])
			{
				return (byte) i;
			}
		}
		// Linear scan where the first match wins, so a KeyMapper code equal to a system code takes
		// the system entry's index.
		for (int i = 0; i < codes.length; i++)
		{
			if (code == codes[i])
			{
				return indices[i];
			}
		}
		return -111;
	}
}

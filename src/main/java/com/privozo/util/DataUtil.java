/*
 * Keeps program-wide state in static fields: a shared Random, font metrics, sound, music, vibrate
 * and full-screen flags, the current and previous state, and the level. Its static helpers work on
 * plain arrays, strings and numbers. Arrays grow or shrink by copying into a new array, so callers
 * must keep the returned reference. Strings are split and UTF-8 encoded or decoded by hand, and
 * integers are packed into and out of bytes. The table getters fetch a frame through
 * ResourceCache.getFrame and return 0 or null for an index past the end.
 */
package com.privozo.util;

import com.privozo.data.ResourceCache;

import java.util.Random;
import java.util.Vector;

public final class DataUtil {
	public static int charWidth = 0;

	/**
	 * Added to the result of resolveCode for ids 20001 to 20099.
	 */
	public static byte fontHeight = 0;
	public static Random random = new Random();
	public static FontManager font = null;
	public static IntHolder cache = new IntHolder();

	public static boolean soundOn = false;
	public static boolean musicOn = false;
	public static boolean vibrateOn = false;
	public static boolean fullScreen = false;

	/**
	 * Read by isNormalState.
	 */
	public static int state = 0;
	public static int lastState = 0;
	public static int level = 0;

	/**
	 * A null array is treated as empty. Each call allocates and copies a new array, so encodeUtf8
	 * copies the whole output once per byte it writes.
	 */
	public static byte[] appendByte(byte[] bytes, byte b) {
		int size;
		size = 0;
		if (bytes != null) {
			size = bytes.length;
		}

		byte[] newBytes = new byte[size + 1];

		if (bytes != null) {
			System.arraycopy(bytes, 0, newBytes, 0, size);
		}
		newBytes[size] = b;
		return newBytes;
	}

	/**
	 * Drops empty tokens from leading, trailing or adjacent delimiters. For example, "a,,b," with
	 * "," finds the first comma at 1 and adds "a". It skips the empty token between the commas,
	 * adds "b", and then skips the empty tail, giving ["a", "b"].
	 */
	public static String[] split(String text, String delimiter) {
		Vector vector = new Vector();
		int pos = text.indexOf(delimiter);
		int last = 0;
		while ((pos < text.length()) && (pos != -1)) {
			String s = text.substring(last, pos);

			if ((s != null) && (!s.equals("")))
				vector.addElement(s);
			last = pos + delimiter.length();
			pos = text.indexOf(delimiter, pos + delimiter.length());
		}

		// The last token starts at last, just after the final delimiter (0 when there is none).
		String lastToken = text.substring(last);

		if ((lastToken != null) && (!lastToken.equals(""))) {
			vector.addElement(lastToken);
		}

		String[] tokens = new String[vector.size()];

		for (int i = 0; i < vector.size(); i++) {
			tokens[i] = ((String) vector.elementAt(i));
		}

		return tokens;
	}

	/**
	 * Appends count bytes of the form 10xxxxxx, six bits each from code, highest group first. For
	 * example, code 0xE9 with count 1 appends 0x80 + 0x29 = 0xA9.
	 */
	private static byte[] appendContinuationBytes(byte[] bytes, int code,
			int count) {
		for (int i = count - 1; i >= 0; i--) {
			bytes = appendByte(bytes, (byte) (128 + (code >> (6 * i) & 0x3F)));
		}

		return bytes;
	}

	/**
	 * Returns null for a null or empty string, because bytes stays null until the first
	 * appendByte.
	 */
	public static byte[] encodeUtf8(String text) {
		byte[] bytes = null;

		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);

				if ((c >= 0) && (c <= 127))
					bytes = appendByte(bytes, (byte) c);
				else if ((c >= 128) && (c <= 2047)) {
					// For 'é' (0xE9), 0xE9 >> 6 is 3, and 3 + 192 gives the lead byte 0xC3.
					bytes = appendByte(bytes, (byte) ((c >> 6) + 192));
					bytes = appendContinuationBytes(bytes, c, 1);
				} else if ((c >= 2048) && (c <= 65535)) {
					bytes = appendByte(bytes, (byte) ((c >> 12) + 224));
					bytes = appendContinuationBytes(bytes, c, 2);
				} else if ((c >= 65536) && (c <= 2097151)) {
					bytes = appendByte(bytes, (byte) ((c >> 18) + 240));
					bytes = appendContinuationBytes(bytes, c, 3);
				} else if ((c >= 2097152) && (c <= 67108863)) {
					bytes = appendByte(bytes, (byte) ((c >> 24) + 248));
					bytes = appendContinuationBytes(bytes, c, 4);
				} else if ((c >= 67108864) && (c <= 2147483647)) {
					bytes = appendByte(bytes, (byte) ((c >> 30) + 252));
					bytes = appendContinuationBytes(bytes, c, 5);
				}
			}
		}

		return bytes;
	}

	/**
	 * Decodes the whole array; a null array throws NullPointerException on bytes.length.
	 */
	public static String decodeUtf8(byte[] bytes) {
		return decodeUtf8(bytes, 0, bytes.length);
	}

	/**
	 * length is a byte count, so the loop covers start to start+length-1. Lead bytes 128 to 192 consume
	 * nothing and append the previous char again, which starts as '~'. A truncated sequence throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String decodeUtf8(byte[] bytes, int start, int length) {

		char resultChar = '~';
		StringBuffer retval = new StringBuffer();
		int i = 0;

		for (i = start; i < start + length; i++) {
			// Masks the signed byte into the range 0 to 255 so the lead-byte comparisons work.
			int ch = bytes[i] & 0xFF;
			int bits;
			if (ch < 128) {
				resultChar = (char) ch;
			} else if (ch > 192) {
				if (ch < 224) {
					// For bytes C3 A9: 3 * 0x40 = 192, plus 0x29 = 41, gives 233, which is 'é'.
					bits = bytes[++i] & 0x3F;
					resultChar = (char) (((ch & 0x1F) * 0x40) + bits);
				} else if (ch <= 239) {
					// For bytes E2 82 AC: 2 * 0x1000 + 2 * 0x40 + 0x2C gives 8364, which is
					// 0x20AC.
					bits = (bytes[++i] & 0x3F) * 0x40;
					bits += bytes[++i] & 0x3F;
					resultChar = (char) (((ch & 0xF) * 0x1000) + bits);
				} else if (ch <= 247) {
					bits = (bytes[++i] & 0x3F) * 0x1000;
					bits += (bytes[++i] & 0x3F) * 0x40;
					bits += bytes[++i] & 0x3F;
					// The char cast keeps only the low 16 bits of the sum.
					resultChar = (char) (((ch & 0xF) * 0x40000) + bits);
				} else if (ch <= 251) {
					bits = (bytes[++i] & 0x3F) * 0x40000;
					bits += (bytes[++i] & 0x3F) * 0x1000;
					bits += (bytes[++i] & 0x3F) * 0x40;
					bits += bytes[++i] & 0x3F;
					resultChar = (char) (((ch & 0xF) * 0x1000000) + bits);
				} else {
					// the lead byte itself is also read as the first continuation byte
					bits = (bytes[i] & 0x3F) * 0x1000000;
					bits += (bytes[++i] & 0x3F) * 0x40000;
					bits += (bytes[++i] & 0x3F) * 0x1000;
					bits += (bytes[++i] & 0x3F) * 0x40;
					bits += bytes[++i] & 0x3F;
					resultChar = (char) (((ch & 0xF) * 0x40000000) + bits);
				}
			}
			retval.append(resultChar);
		}
		return retval.toString();
	}

	/**
	 * Writes big-endian: bytes[0] holds the most significant byte.
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];

		for (int i = bytes.length - 1; i >= 0; i--) {
			bytes[i] = (byte) (0xFFL & value);
			value >>= 8;
		}

		return bytes;
	}

	/**
	 * Reads little-endian: bytes[startPosition] is the least significant byte. It therefore does
	 * not undo longToBytes.
	 */
	public static long bytesToLong(byte[] bytes, int startPosition) {
		return (bytes[startPosition] & 0xffL) | (bytes[startPosition + 1] & 255)
				<< 8 | (bytes[startPosition + 2] & 0xffL) << 16
				| (bytes[startPosition + 3] & 0xffL) << 24
				| (bytes[startPosition + 4] & 0xffL) << 32
				| (bytes[startPosition + 5] & 0xffL) << 40
				| (bytes[startPosition + 6] & 0xffL) << 48
				| (bytes[startPosition + 7] & 0xffL) << 56;
	}

	/**
	 * For a nonzero size the result lies in 0 to |size| - 1. For example, nextInt -7 with size 5
	 * gives -7 % 5 = -2, so 2. A size of 0 throws ArithmeticException.
	 */
	public static int randomInt(int size) {
		int value = random.nextInt();
		value %= size;
		return Math.abs(value);
	}

	public static int absValue(int value) {
		return Math.abs(value);
	}

	/**
	 * Only the value 1 counts as true. A position past the end gives false, but a negative one
	 * throws.
	 */
	public static boolean isTrueAt(byte[] data, int position) {
		return (position < data.length) && (data[position] == 1);
	}

	// Resolves ids in the encoded ranges; other ids outside (-1999, 2000) become 0.
	public static int resolveCode(int id, int size) {
		// Ids from -1998 to 1999 are returned unchanged.
		if ((id >= 2000) || (id <= -1999)) {
			// For example, id 2005 with size 50 gives 45.
			if ((id >= 2000) && (id < 4000))
				id = size - (id - 2000);
			else if ((id > 10000) && (id < 20000))
				id = size / (id % 1000 % 10) + id % 1000;
			else {
				if ((id > 20000) && (id < 30000)) {
					if (id < 20100) {
						// Ids 20001 to 20099 map to 1..99 plus fontHeight. Ids 20100 to 29999 fall
						// through to 0.
						id = id % 20000 + fontHeight;
						return id;
					}
				} else if (((id < 30000) || (id >= 40000)) && id >= 4000 && id < 5000) {
					id -= 4000;
					return id;
				}
				// Reached by 10000, 20000, 5000 to 10000, ids from 30000 up, and ids of -1999 and
				// below.
				id = 0;
			}
		}
		return id;
	}

	/**
	 * Keeps only the low 16 bits of value, high byte first.
	 */
	public static byte[] shortToBytes(int value) {
		byte[] bytes = new byte[2];

		for (int i = bytes.length - 1; i >= 0; i--) {
			bytes[i] = (byte) (value & 0xFF);
			value >>= 8;
		}

		return bytes;
	}

	/**
	 * Big-endian, the inverse of intToBytes.
	 */
	public static int readInt(byte[] data, int pos) {
		return (data[(pos + 0)] & 0xFF) << 24
				| (data[(pos + 1)] & 0xFF) << 16 | (data[(pos + 2)] & 0xFF) << 8
				| (data[(pos + 3)] & 0xFF) << 0;
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];

		for (int i = bytes.length - 1; i >= 0; i--) {
			bytes[i] = (byte) (value & 0xFF);
			value >>= 8;
		}

		return bytes;
	}

	public static short readShort(byte[] data, int pos) {
		// data[pos] is sign-extended before the shift, but the short cast drops those upper bits.
		// The result is the signed 16-bit value.
		return (short) ((data[pos] << 8) | (data[(pos + 1)] & 0xFF));
	}

	public static short readShortBigEndian(byte[] data, int pos) {
		return (short) ((data[pos] << 8) | (data[(pos + 1)] & 0xFF));
	}

	/**
	 * count is the number of elements removed, not an index. For example, length 5, start 1, count 2
	 * keeps elements 0, 3 and 4. A one-element array always yields an empty array.
	 */
	public static short[] removeRange(short[] values, int start, int count) {
		short[] newValues;
		if (values == null) {
			newValues = null;
		} else if (values.length == 1) {
			newValues = new short[0];
		} else {
			// start + count must not exceed the length, or the array allocation or arraycopy
			// throws.
			newValues = new short[values.length - count];
			System.arraycopy(values, 0, newValues, 0, start);
			System.arraycopy(values, start + count, newValues, start, values.length - start - count);
		}
		return newValues;
	}

	public static short[] appendShort(short[] values, short value) {

		short[] newValues;
		// A null array is treated as empty, so the result always has the new value last.
		if (values == null) {
			newValues = new short[1];
			newValues[0] = value;
		} else {
			int size = values.length;
			newValues = new short[size + 1];
			System.arraycopy(values, 0, newValues, 0, size);
			newValues[size] = value;
		}
		return newValues;
	}

	/**
	 * index is the index to remove, not a value to search for.
	 */
	public static short[] removeShort(short[] values, short index) {

		short[] newValues;
		if (values == null) {
			newValues = null;
		} else if (values.length == 1) {
			newValues = new short[0];
		} else {
			newValues = new short[values.length - 1];
			System.arraycopy(values, 0, newValues, 0, index);
			System.arraycopy(values, index + 1, newValues, index, 
					values.length - 1 - index);
		}
		return newValues;
	}

	/**
	 * False for states 1 and 4 through 9, and true for every other value, including 0, 2 and 3.
	 */
	public static boolean isNormalState() {
		return (DataUtil.state != 9 && DataUtil.state != 8 
				&& DataUtil.state != 6
				&& DataUtil.state != 7 && DataUtil.state != 4 
				&& DataUtil.state != 5 && DataUtil.state != 1);
	}

	public static boolean isNear(int x, int y, int spriteX, int spriteY,
			int spriteWidth, int spriteHeight) {
		// Tests a 20 by 20 box centred on (x, y).
		return (overlaps(x - 10, y - 10, 20, 20, spriteX, spriteY,
				spriteWidth, spriteHeight));
	}

	/**
	 * The horizontal test is strict and the vertical test inclusive. So rectangles x 0 width 10
	 * and spriteX 10 do not overlap, while y 0 height 10 and spriteY 10 do. Each axis uses the
	 * extent of whichever rectangle starts first.
	 */
	public static boolean overlaps(int x, int y, int width, int height,
			int spriteX, int spriteY, int spriteWidth, int spriteHeight) {

		boolean overlaps = false;

		if (x <= spriteX) {
			overlaps = spriteX - x < width
					&& ((y <= spriteY) ? 
							spriteY - y <= height : y - spriteY <= spriteHeight);
		} else {

			overlaps = x - spriteX < spriteWidth
					&& ((y <= spriteY) ? 
							spriteY - y <= height : y - spriteY <= spriteHeight);
		}

		return overlaps;
	}

	public static byte getByteFromTable(int code, int key, int id) {
		// Out-of-range ids give 0 through getByteAt.
		return getByteAt(ResourceCache.getFrame(code, key).bytes, id);
	}

	public static short getShortFromTable(int frameCode, int key, int id) {
		return getShortAt(ResourceCache.getFrame(frameCode, key).shorts, id);
	}

	public static short[] getShortArrayFromTable(int code, int key, int id) {
		short[][] rows = ResourceCache.getFrame(code, key).shortRows;
		// Returns null, not an empty row, when id is past the last row.
		return ((id < rows.length) ? rows[id] : null);
	}
	
	public static String getStringFromTable(int id) {
		// Reads element 1 of the frame's strings and returns null when the frame has fewer than
		// two.
		return getStringAt(ResourceCache.getFrame(123, id).strings, 1);
	}

	public static String getStringAt(String[] strings, int id) {
		return (id < strings.length) ? strings[id] : null;
	}

	public static int getIntFromTable(int frameCode, int key, int id) {
		return getIntAt(ResourceCache.getFrame(frameCode, key).ints, id);
	}

	public static int getIntAt(int[] intArray, int id) {
		// Only the upper bound is checked, so a negative id throws ArrayIndexOutOfBoundsException.
		return (id < intArray.length) ? intArray[id] : 0;
	}

	public static byte getByteAt(byte[] byteArray, int id) {
		return (id < byteArray.length) ? byteArray[id] : (byte) 0;
	}

	public static short getShortAt(short[] shorts, int id) {
		return (id < shorts.length) ? shorts[id] : (short) 0;
	}

	public static void writeIntToShorts(int value, short[] shorts, int startPosition) {
		// The high half goes first, so 0x12345678 becomes 0x1234 and then 0x5678.
		shorts[startPosition] = (short) (value >> 16 & 0xFFFF);
		shorts[startPosition + 1] = (short) (0xFFFF & value);
	}

	public static void setBoolAt(byte[] byteArray, int id, boolean value) {
		if (id < byteArray.length) {
			// Stores 1 or 0, the same encoding isTrueAt reads back.
			byteArray[id] = (byte) (value ? 1 : 0);
		}
	}

	public static void setByteAt(byte[] byteArray, int id, byte value) {
		// Ids past the end are ignored without an error, as in the other setters.
		if (id < byteArray.length) {
			byteArray[id] = value;
		}
	}

	public static void setIntAt(int[] intArray, int id, int value) {
		if (id < intArray.length) {
			intArray[id] = value;
		}
	}

	public static void setShortAt(short[] shortArray, int id, short value) {
		if (id < shortArray.length) {
			shortArray[id] = value;
		}
	}
}

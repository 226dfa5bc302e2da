/*
 * Compresses bytes with a zlib Deflater and expands them with an Inflater; each call creates and
 * ends its own stream object, so calls share nothing.
 */
package com.privozo.util.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compression of the .fat/.pak containers and the save records (DataManager.compressIfEnabled /
 * decompressIfEnabled). decode is the inverse of encode.
 */
public final class DataCodec {

	public static byte[] encode(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// The starting capacity guesses half the input plus 16; the stream grows as needed, so the
		// guess only affects copying.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[4096];
		// Each pass fills at most 4096 bytes; the loop ends once the end-of-stream marker that
		// finish requested has been written.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decode(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// A pass that yields nothing while the inflater wants more input or a dictionary
				// can never progress, so it throws instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IllegalArgumentException("truncated data");
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException(e);
		} finally {
			// Frees the inflater's native memory on every path, including both exceptions.
			inflater.end();
		}
		return out.toByteArray();
	}
}

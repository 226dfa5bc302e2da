package com.privozo.util.com;

/**
 * Byte source read by absolute position rather than sequentially.
 */
public abstract class BufferSource
{
	public abstract void reset();
	public abstract byte readByte(int position);
}

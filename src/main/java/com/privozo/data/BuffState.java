package com.privozo.data;

/**
 * Container of value arrays; a buff instance shares its arrays through it.
 */
public final class BuffState {
    /** Byte values. */
    public byte[] bytes = null;

    /** Short values. */
    public short[] shorts = null;

    /** Integer values. */
    public int[] ints = null;

    /** String values. */
    public String[] strings = null;

    /** Long values. */
    public long[] longs = null;

    /** Additional byte values. */
    public byte[] extraBytes = null;

    /** Rows of byte values. */
    public byte[][] byteRows = null;

    /** Rows of short values. */
    public short[][] shortRows = null;

    /** Rows of integer values. */
    public int[][] intRows = null;

    /** Rows of long values. */
    public long[][] longRows = null;
}

/*
 * Holds five typed arrays sized by the count fields and hands the same array references to a
 * BuffState, so writes through either side are seen by both. Subclasses change the sizes by
 * overriding allocate, which the constructor calls after an initial allocation with the default
 * counts.
 */
package com.privozo.data;

public class DataHolder {
    public byte typeA = 0;
    public byte typeB = 0;
    public byte typeC = 1;
    public byte typeD = 2;
    public byte typeE = 3;
    public byte flagH = 0;
    public byte flagI = 0;
    public byte byteCount = 4;
    public byte shortCount = 18;
    public byte intCount = 3;
    public byte stringCount = 1;
    public byte longCount = 1;
    public byte[] bytes;
    public short[] shorts;
    public int[] ints;
    public String[] strings;
    public long[] longs;
    public BuffState store;

    public DataHolder() {
        super();
        bytes = new byte[byteCount];
        shorts = new short[shortCount];
        ints = new int[intCount];
        strings = new String[stringCount];
        longs = new long[longCount];
        // store must exist before allocate runs, because bindArrays writes into it.
        store = new BuffState();
        allocate();
    }

    public void allocate() {
        bytes = new byte[byteCount];
        shorts = new short[shortCount];
        ints = new int[intCount];
        strings = new String[stringCount];
        longs = new long[longCount];
        bindArrays();
    }

    // Shares the freshly allocated arrays with the store
    public final void bindArrays() {
        store.bytes = bytes;
        store.ints = ints;
        store.shorts = shorts;
        store.longs = longs;
        store.strings = strings;
    }
}

package com.privozo.data;

/**
 * Data holder with preset array sizes and two byte settings.
 */
public final class DefaultStats extends DataHolder {
    public final byte maxLevel;
    public byte startLevel;

    public DefaultStats() {
        maxLevel = 15;
        startLevel = 5;
        bindArrays();
    }

    @Override
    public final void allocate() {
        // The counts are assigned before super.allocate(), so they are in place when it runs.
        byteCount = 4;
        shortCount = 18;
        intCount = 3;
        stringCount = 1;
        longCount = 1;
        super.allocate();
    }
}

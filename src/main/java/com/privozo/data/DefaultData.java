/*
 * Same holder with smaller arrays: one byte, four shorts and one int.
 */
package com.privozo.data;

public final class DefaultData extends DataHolder {
    @Override
    public final void allocate() {
        byteCount = 1;
        shortCount = 4;
        intCount = 1;
        super.allocate();
    }
}

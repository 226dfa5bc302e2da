/*
 * Abstract drawable asset with data, size and release; setState does nothing unless overridden.
 */
package com.privozo.data;

public abstract class Resource {
    public int size = 100;

    public abstract Object getData();

    public abstract int getWidth();

    public abstract int getHeight();

    public void setState(int state) {
    }

    public abstract void release();
}

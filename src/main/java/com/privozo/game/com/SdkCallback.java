/*
 * Abstract hooks for the open, result (two ints) and close events, to be implemented by
 * subclasses.
 */
package com.privozo.game.com;

public abstract class SdkCallback {

    public abstract void onOpen();
    public abstract void onResult(int x, int y);
    public abstract void onClose();
    
}

package com.privozo.ui.item;

/**
 * Uses every Widget default: nothing drawn, keys return 0, pointer returns true.
 */
public final class SimpleWidget extends Widget {
    public SimpleWidget() { }
}

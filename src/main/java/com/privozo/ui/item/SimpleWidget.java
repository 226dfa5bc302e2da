package com.privozo.ui.item;

/**
 * Uses every ItemWidget default: nothing drawn, keys return 0, pointer returns true.
 */
public final class SimpleWidget extends ItemWidget {
    public SimpleWidget() { }
}

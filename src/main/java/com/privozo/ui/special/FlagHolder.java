/*
 * Base type that holds one public boolean flag, false until set.
 */
package com.privozo.ui.special;

public abstract class FlagHolder {
    public boolean enabled = false;
}

/*
 * A FlagHolder subtype that adds nothing beyond the inherited enabled flag.
 */
package com.privozo.ui.special;

public class VirtualKeyBoard_two extends FlagHolder {
}

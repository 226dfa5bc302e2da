/*
 * Holds one private int, which each new instance sets to 1.
 */
package com.privozo.util;

public final class IntHolder
{

    private int value;


    public IntHolder()
    {
        value = 1;
    }
}

/*
 * Purchase states ordered so that each constant's ordinal equals its numeric code.
 */
package com.zenleRa;

public enum PurchaseState
{

    PURCHASED,
    CANCELED,
    REFUNDED;
    public static PurchaseState fromCode(int orderState)
    {
        int code = orderState;
        PurchaseState[] values = values();
        // Out-of-range codes, for example -1 or 3, become CANCELED.
        if(code >= 0 && code < values.length)
            return values[code];
        else
            return CANCELED;
    }
}

/*
 * Holds -1, the request id used when no real id is available.
 */
package com.zenleRa;

public final class BillingConstants
{
    public static long unknownRequestId = -1L;
}

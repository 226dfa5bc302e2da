/*
 * Response codes ordered so that each ordinal equals its numeric code: 0 is RESULT_OK and 2 is
 * RESULT_SERVICE_UNAVAILABLE.
 */
package com.zenleRa;

public enum ResponseCode
{

    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCode fromCode(int responseCode)
    {
        int code = responseCode;
        ResponseCode[] values = values();
        // Unknown codes such as 7 or -1 map to RESULT_ERROR instead of throwing.
        if(code >= 0 && code < values.length)
            return values[responseCode];
        else
            return RESULT_ERROR;
    }
}

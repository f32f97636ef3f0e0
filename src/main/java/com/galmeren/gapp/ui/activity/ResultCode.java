/*
 * Result codes matched by ordinal: fromIndex(0) is RESULT_OK, and CheckSupportedRequest compares
 * RESPONSE_CODE with ordinal(), so the order here matters. Indices outside 0 to 6 yield
 * RESULT_ERROR.
 */
package com.galmeren.gapp.ui.activity;

public enum ResultCode {

    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    public static ResultCode fromIndex(int index) {
        ResultCode resultCodes[] = values();
        if(index >= 0 && index < resultCodes.length)
            return resultCodes[index];
        else
            return RESULT_ERROR;
    }
}

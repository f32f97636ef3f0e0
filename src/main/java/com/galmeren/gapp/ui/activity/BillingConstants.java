/*
 * Sentinel request id. sendRequest keeps only ids of zero or more, so -1 is never tracked.
 */
package com.galmeren.gapp.ui.activity;

public final class BillingConstants {
    public static long defaultRequestId = -1L;
}

/*
 * Purchase states indexed by ordinal. fromIndex returns CANCELED for any index outside 0 to 2,
 * such as -1 or 3.
 */
package com.galmeren.gapp.ui.activity;

public enum PurchaseEvent {

    PURCHASED, CANCELED, REFUNDED;

    public static PurchaseEvent fromIndex(int index) {
        PurchaseEvent events[] = values();
        if(index >= 0 && index < events.length)
            return events[index];
        else
            return CANCELED;
    }
}

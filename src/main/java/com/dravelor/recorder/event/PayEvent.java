/*
 * productCode is public and final, so subscribers read it directly and it cannot change.
 */
package com.dravelor.recorder.event;

/**
 * Posted when the VIP card's action is clicked; carries the product code to buy.
 */
public class PayEvent {

    public final int productCode;

    public PayEvent(int productCode) {
        this.productCode = productCode;
    }
}

package com.ly.a08.purchase;

/**
 * Told the outcome of a purchase of PurchaseItems entry index.
 */
public interface PurchaseManager {
    void onPayResult(boolean success, int index);
}

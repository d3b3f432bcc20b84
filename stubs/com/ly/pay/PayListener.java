package com.ly.pay;

/**
 * Stand-in for the billing SDK's listener: told the result of a payment (0 paid, 1 failed, 2
 * cancelled).
 */
public interface PayListener {
    void onPurchaseResult(int resultCode);
}

package com.ly.pay;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the SMS billing SDK, which can't be had here. No payment is made: every request is
 * answered unpaid (1, failed). Only a test's own call to answerWith may change the answer.
 */
public final class PayHelper {
    private static int answer = 1;

    /** For tests only: the result code that the next requests get. */
    public static void answerWith(int resultCode) {
        answer = resultCode;
    }

    public static void requestPay(Activity activity, PayListener listener, String message, int price,
                                  String channel, String product) {
        Log.i("PayHelper", "request " + price + " (" + channel + "/" + product + "): " + message);
        listener.onPurchaseResult(answer);
    }
}

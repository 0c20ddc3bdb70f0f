package com.android.vending.billing;

import android.app.Activity;

/**
 * Plain stand-in for in-app billing. No store is reached and nothing is charged: every purchase
 * answers unpaid. Only a test's own call to setAnswerPaidForTest makes it answer paid.
 */
public class BillingService {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean purchased);
    }

    private static boolean sAnswerPaid = false;

    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    public void purchase(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(sAnswerPaid);
    }
}

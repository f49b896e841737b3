// Stand-in for an app-store billing service, which no machine here has. It answers unpaid;
// only a test's own call to setPaid(true) makes it answer paid.
package com.obvarex.android.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {
    private static boolean paid;

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, String sku);
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Answers on the main looper, as a billing service calls back. */
    public void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(answer, sku);
            }
        });
    }
}

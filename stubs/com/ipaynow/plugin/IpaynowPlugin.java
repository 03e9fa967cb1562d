// Stand-in for the ipaynow payment SDK (a payment service that can't be had here): every payment
// ends unpaid, as a player backing out, unless a test's own call to answerPaid says otherwise.
package com.ipaynow.plugin;

import android.app.Activity;

public class IpaynowPlugin {
    private static boolean paid;

    public interface PayResultListener {
        void onResult(boolean paid, String message);
    }

    /** For tests only. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static void pay(Activity activity, String channel, String orderNo, String productId, double price, boolean debug,
                           final PayResultListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(paid, paid ? "paid" : "cancelled");
            }
        });
    }
}

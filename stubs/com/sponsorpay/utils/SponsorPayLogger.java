// Stand-in for the Fyber (SponsorPay) SDK's logging switch; that SDK is not in this tree.
package com.sponsorpay.utils;

public class SponsorPayLogger {
    private static boolean logging;

    public static boolean enableLogging(boolean enable) {
        logging = enable;
        return logging;
    }
}

// Stand-in for Google Play billing (not served; a billing service): the purchase screen answers
// unpaid. Only a test's own call to answerPaid makes it answer paid, with purchase data signed by
// the key the test gives.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.UUID;

public class InAppBillingService {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static PrivateKey paidWith;

    public static InAppBillingService connect(Context context) {
        return new InAppBillingService();
    }

    /** For tests only: from now on purchases are paid, signed with this key (null: unpaid again). */
    public static void answerPaid(PrivateKey signingKey) {
        paidWith = signingKey;
    }

    public Intent getBuyIntent(String packageName, String sku, String developerPayload) {
        return new Intent(ACTION_PURCHASE).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
    }

    /** What the purchase screen answers to the buy intent: [resultCode, data]. */
    public static Object[] purchaseScreenResult(Intent buyIntent) throws Exception {
        if (paidWith == null) {
            return new Object[]{Activity.RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, 1)};
        }
        String data = "{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"packageName\":\"" + buyIntent.getStringExtra("packageName")
                + "\",\"productId\":\"" + buyIntent.getStringExtra("sku") + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"developerPayload\":\"" + buyIntent.getStringExtra("developerPayload") + "\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(paidWith);
        signature.update(data.getBytes("UTF-8"));
        return new Object[]{Activity.RESULT_OK, new Intent().putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, data)
                .putExtra(INAPP_DATA_SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP))};
    }

    public void disconnect() {
    }
}

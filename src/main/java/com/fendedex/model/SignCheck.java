package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app-signature check: the certificate the game is signed with must be the one the game
 * registered on the server. A copy signed otherwise is sent to the genuine game's store page.
 */
class SignCheck {
    private static final Logger logger = LoggerFactory.getLogger(SignCheck.class);
    static Boolean enabled;

    static void initSdk(final Activity activity) {
        if (!Boolean.TRUE.equals(enabled)) {
            return;
        }
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ServerAppInfo info = AppUtils.getServerAppInfo();
                String signature = null;
                try {
                    signature = AppUtils.getSignatureMd5(activity);
                } catch (RuntimeException e) {
                    logger.warn("no signature", e);
                }
                if (info == null || signature == null || !signature.equalsIgnoreCase(info.signMd5)) {
                    logger.warn("signature check failed:{}", signature);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startWithPackage(activity, activity.getPackageName());
                        }
                    });
                }
            }
        });
    }

    /** Opens the genuine package's store page and closes this copy's activity. */
    static void startWithPackage(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}

/*
 * Runs one payment started from intent extras: a landscape flag and a JSON payload. It first locks
 * the screen orientation. It then registers a charge callback, hands the payload to AppUtils to
 * set up and start the payment, and passes each lifecycle event and activity result on to
 * AppUtils. When the charge result arrives, it finishes with RESULT_OK and the extra
 * "pay_other_result", or with RESULT_CANCELED.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayboxActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(PayboxActivity.class);
    /**
     * The result may arrive off the main thread, so setResult and finish are run through
     * runOnUiThread. The other result is passed back only on success.
     */
    private ChargeCallbackHolder payCallback = new ChargeCallbackHolder() {
        @Override
        public void onChargeResult(final boolean isSucceed, final String chargeValue, final String gameOrderId, final String otherResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.info("pay result:{}", Arrays.toString(new Object[]{isSucceed, chargeValue, gameOrderId,otherResult}));
                    Intent intent = new Intent();
                    if (isSucceed) {
                        intent.putExtra("pay_other_result", otherResult);
                        setResult(RESULT_OK, intent);
                    } else setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AppUtils sees each result before the framework does, so screens it opened from this
        // activity can deliver their results.
        AppUtils.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        boolean isLandscape = getIntent().getBooleanExtra(getString(R.string.otherpay_param_landscape), false);
        // The orientation asked for by the caller. configOrientation below maps the current
        // configuration to the same constants, with -1 when the configuration is neither landscape
        // nor portrait.
        int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        logger.info("FendeDexActivity orientation:{} test for {}", orientation, getRequestedOrientation());
        Configuration config = getResources().getConfiguration();
        // Registered before the orientation check, so it is in place even on a run that returns
        // early.
        AppUtils.setChargeCallback(payCallback);
        int configOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                configOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                configOrientation = -1;
            }
        }
        logger.info("FendeDexActivity config.orientation:{} {}", orientation, configOrientation);
        final int currentOrientation = getRequestedOrientation();
        // The orientation is requested only when it matches neither the one already requested nor
        // the current one, and this run then stops without starting a payment. Example: landscape
        // is requested while the device is portrait and nothing has been requested yet, so
        // LANDSCAPE differs from both and setRequestedOrientation is called.
        if (orientation != currentOrientation && orientation != configOrientation) {
            setRequestedOrientation(orientation);
            return;
        }

        String payjsondata = getIntent().getStringExtra(getString(R.string.otherpay_param));
        // A missing or blank payload ends the activity with a toast. No result is set, so the
        // caller gets the default RESULT_CANCELED.
        if (payjsondata == null || payjsondata.trim().length() == 0) {
            logger.warn("finish paybox on not data");
            Toast.makeText(PayboxActivity.this, "not support",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // Order matters: AppUtils is set up from the payload and orientation first, then given
            // onCreate, and only then is the payment started. A failure at any step shows the
            // toast and finishes.
            AppUtils.initFromData(this, payjsondata, isLandscape);
            AppUtils.onCreate(this);
            AppUtils.startPayFromData(this, payjsondata);
        } catch (Exception e) {
            logger.warn("Exception", e);
            Toast.makeText(PayboxActivity.this, "not support",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle event reaches AppUtils before the superclass handles it.
        AppUtils.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppUtils.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppUtils.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppUtils.onStop(this);
        super.onStop();
    }
}

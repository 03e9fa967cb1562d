package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fendedex.sdk.r.R;

/**
 * A spinner while the SDK waits for its server.
 */
class LoadingDialog extends ProgressDialog {
    LoadingDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.loading_status));
        setCanceledOnTouchOutside(false);
    }
}

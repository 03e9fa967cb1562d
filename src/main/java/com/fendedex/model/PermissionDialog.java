package com.fendedex.model;

import android.app.Activity;
import android.app.Dialog;

import com.fendedex.sdk.r.R;

/**
 * The SDK's plain dialog over the game's activity (its owner), without a title bar.
 */
class PermissionDialog extends Dialog {
    PermissionDialog(Activity activity) {
        super(activity, R.style.dialogTheme);
        setOwnerActivity(activity);
    }
}

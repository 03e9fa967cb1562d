/*
 * A settings page in the dialog flow whose back step is LoginPage. Once the layout is inflated, it
 * binds its two buttons: one goes to ForgetPasswordPage and the other, the edit-password button,
 * goes to BindPhonePage. Each page change goes through BaseDialog.go.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.fendedex.sdk.r.R;

import java.util.Map;

/**
 * The account settings: the way to a new password, when it is forgotten or to change it.
 */
class SettingPage extends BaseDialog {

    SettingPage(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler, Map<String, BaseDialog> pages) {
        super(layoutRes, activity, owner, loading, handler, pages);
    }

    @Override
    protected Class<? extends BaseDialog> backPage() {
        return LoginPage.class;
    }

    @Override
    protected void onInflated() {
        onClick(R.id.setting_forget, new Runnable() {
            public void run() {
                go(ForgetPasswordPage.class);
            }
        });
        onClick(R.id.setting_editpwd, new Runnable() {
            public void run() {
                go(BindPhonePage.class);
            }
        });
    }
}

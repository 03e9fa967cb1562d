/*
 * Page that resets a forgotten password. Submit reads the account, phone and new password fields,
 * refuses an empty account or password with a toast, and sends all three through call to
 * ServerApi.resetPassword. Only a reply that succeeded shows the success text and moves to the
 * login page. Back goes to the settings page.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A forgotten password: the account, the phone bound to it, and the new password.
 */
class ForgetPasswordPage extends BaseDialog {

    ForgetPasswordPage(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler, Map<String, BaseDialog> pages) {
        super(layoutRes, activity, owner, loading, handler, pages);
    }

    @Override
    protected Class<? extends BaseDialog> backPage() {
        return SettingPage.class;
    }

    @Override
    protected void onInflated() {
        onClick(R.id.page_submit, new Runnable() {
            public void run() {
                final String account = text(R.id.page_account);
                final String phone = text(R.id.page_phone);
                final String pwd = text(R.id.page_pwd);
                // The phone is not checked here, so an empty phone is still sent as an empty
                // value.
                if (account.length() == 0 || pwd.length() == 0) {
                    toast(activity.getString(R.string.account_pwd_empty));
                    return;
                }
                call(new ServerCall() {
                    public JsonObject run() {
                        return ServerApi.resetPassword(account, phone, pwd);
                    }
                }, new ArgCallback<JsonObject>() {
                    public void callback(JsonObject reply) {
                        // When the reply did not succeed, this callback does nothing and the page
                        // stays open.
                        if (succeeded(reply)) {
                            toast(activity.getString(R.string.CODE_SUCCESS));
                            go(LoginPage.class);
                        }
                    }
                });
            }
        });
    }
}

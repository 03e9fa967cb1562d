/*
 * A settings page that sends the saved unid, the current password and a new one to the server to
 * change the password. On success it shows a toast and returns to the settings page.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Changes the logged-in account's password (its layout is the edit-password one).
 */
class BindPhonePage extends BaseDialog {

    BindPhonePage(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler, Map<String, BaseDialog> pages) {
        super(layoutRes, activity, owner, loading, handler, pages);
    }

    /**
     * Both the back icon and a successful change lead to SettingPage.
     */
    @Override
    protected Class<? extends BaseDialog> backPage() {
        return SettingPage.class;
    }

    @Override
    protected void onInflated() {
        onClick(R.id.page_submit, new Runnable() {
            public void run() {
                // Only the new password is checked for emptiness; the current one is sent as
                // typed, even when empty, and the server decides.
                final String unid = AppUtils.getUnid();
                final String pwd = text(R.id.page_pwd);
                final String newPwd = text(R.id.page_pwd2);
                if (unid == null) {
                    toast(activity.getString(R.string.login_first));
                    return;
                }
                if (newPwd.length() == 0) {
                    toast(activity.getString(R.string.account_pwd_empty));
                    return;
                }
                call(new ServerCall() {
                    public JsonObject run() {
                        return ServerApi.changePassword(unid, pwd, newPwd);
                    }
                }, new ArgCallback<JsonObject>() {
                    public void callback(JsonObject reply) {
                        // On failure, succeeded has already shown the reason and the page stays as
                        // it is, keeping what was typed.
                        if (succeeded(reply)) {
                            toast(activity.getString(R.string.CODE_SUCCESS));
                            go(SettingPage.class);
                        }
                    }
                });
            }
        });
    }
}

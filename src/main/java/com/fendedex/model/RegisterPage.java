/*
 * Page that registers an account. Submit refuses an empty account or password and a password that
 * differs from the second field, each with a toast. It then sends the account, password and guest
 * tag through call to ServerApi.registerAccount and passes the reply to loggedIn. Back goes to the
 * login page.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Registers an account (name and password, typed twice) and logs in with it.
 */
class RegisterPage extends BaseDialog {

    RegisterPage(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler, Map<String, BaseDialog> pages) {
        super(layoutRes, activity, owner, loading, handler, pages);
    }

    @Override
    protected Class<? extends BaseDialog> backPage() {
        return LoginPage.class;
    }

    @Override
    protected void onInflated() {
        onClick(R.id.page_submit, new Runnable() {
            public void run() {
                final String account = text(R.id.page_account);
                final String pwd = text(R.id.page_pwd);
                if (account.length() == 0 || pwd.length() == 0) {
                    toast(activity.getString(R.string.account_pwd_empty));
                    return;
                }
                // Checked after the emptiness test, so an empty password is reported as empty, not
                // as a mismatch.
                if (!pwd.equals(text(R.id.page_pwd2))) {
                    toast(activity.getString(R.string.pwd_not_same));
                    return;
                }
                call(new ServerCall() {
                    public JsonObject run() {
                        return ServerApi.registerAccount(account, pwd, AppUtils.getGuestTag());
                    }
                }, new ArgCallback<JsonObject>() {
                    public void callback(JsonObject reply) {
                        // The reply goes through the same loggedIn step as an account login.
                        loggedIn(reply);
                    }
                });
            }
        });
    }
}

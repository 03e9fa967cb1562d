/*
 * A login-screen page that, on submit, sends the saved unid with the typed account, password and
 * phone to the server. Through loggedIn, a successful reply saves the user and closes the screens.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Binds the player (a guest until now) to an account, a password and a phone (its layout is the
 * bind one), then logs in with it.
 */
class AgreementPage extends BaseDialog {

    AgreementPage(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler, Map<String, BaseDialog> pages) {
        super(layoutRes, activity, owner, loading, handler, pages);
    }

    /**
     * The back icon returns to the login page.
     */
    @Override
    protected Class<? extends BaseDialog> backPage() {
        return LoginPage.class;
    }

    @Override
    protected void onInflated() {
        onClick(R.id.page_submit, new Runnable() {
            public void run() {
                final String unid = AppUtils.getUnid();
                final String account = text(R.id.page_account);
                final String pwd = text(R.id.page_pwd);
                final String phone = text(R.id.page_phone);
                // Binding needs an existing unid; without one the player is told to log in first
                // and no call is made.
                if (unid == null) {
                    toast(activity.getString(R.string.login_first));
                    return;
                }
                // Phone may be empty, but account and password must not be; text trims input, so
                // spaces alone count as empty.
                if (account.length() == 0 || pwd.length() == 0) {
                    toast(activity.getString(R.string.account_pwd_empty));
                    return;
                }
                call(new ServerCall() {
                    public JsonObject run() {
                        return ServerApi.bindAccount(unid, account, pwd, phone);
                    }
                }, new ArgCallback<JsonObject>() {
                    public void callback(JsonObject reply) {
                        loggedIn(reply);
                    }
                });
            }
        });
    }
}

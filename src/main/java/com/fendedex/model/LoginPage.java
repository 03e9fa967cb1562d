package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The first page: log in as a guest, with Facebook or Google, or with an account (when account
 * login is on), or go on to register, the account settings, or binding.
 */
class LoginPage extends BaseDialog {

    LoginPage(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler, Map<String, BaseDialog> pages) {
        super(layoutRes, activity, owner, loading, handler, pages);
    }

    @Override
    protected void onInflated() {
        View close = find(R.id.right_text);
        if (close != null) {
            close.setVisibility(AppUtils.loginRequired ? View.VISIBLE : View.GONE);
        }
        onClick(R.id.right_text, new Runnable() {
            public void run() {
                back();
            }
        });
        onClick(R.id.login_guest, new Runnable() {
            public void run() {
                AppUtils.guestLogin(activity, closingCallback());
            }
        });
        onClick(R.id.login_facebook, new Runnable() {
            public void run() {
                final LoginCallback game = AppUtils.getLoginCallback();
                AppUtils.facebookLogin(activity, forward(game));
            }
        });
        onClick(R.id.login_google, new Runnable() {
            public void run() {
                final LoginCallback game = AppUtils.getLoginCallback();
                AppUtils.googleLogin(activity, false, forward(game));
            }
        });
        onClick(R.id.login_submit, new Runnable() {
            public void run() {
                final String account = text(R.id.login_account);
                final String pwd = text(R.id.login_pwd);
                if (account.length() == 0 || pwd.length() == 0) {
                    toast(activity.getString(R.string.account_pwd_empty));
                    return;
                }
                call(new ServerCall() {
                    public JsonObject run() {
                        return ServerApi.accountLogin(account, pwd, AppUtils.getGuestTag());
                    }
                }, new ArgCallback<JsonObject>() {
                    public void callback(JsonObject reply) {
                        loggedIn(reply);
                    }
                });
            }
        });
        onClick(R.id.login_register, goTo(RegisterPage.class));
        onClick(R.id.login_setting, goTo(SettingPage.class));
        onClick(R.id.login_bind, goTo(AgreementPage.class));
    }

    /**
     * The social logins replace the login callback with the one they are given: this one closes
     * the page and hands a login on to the game's (a failure leaves the page open).
     */
    private LoginCallback forward(final LoginCallback game) {
        return new LoginCallback() {
            public void callback(boolean isSuccess, android.os.Bundle user) {
                if (isSuccess) {
                    finish(game, true, user);
                }
            }
        };
    }

    private Runnable goTo(final Class<? extends BaseDialog> page) {
        return new Runnable() {
            public void run() {
                go(page);
            }
        };
    }

    @Override
    protected Class<? extends BaseDialog> backPage() {
        return null;
    }

    /** Leaving the first page ends the login without a user. */
    @Override
    void back() {
        finish(false, null);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.onActivityResult(activity, requestCode, resultCode, data);
    }
}

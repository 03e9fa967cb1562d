package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One page of the login screens. The host is the SdkDialog (owner) or, when owner is null,
 * FendeDexActivity itself; a page fills the host with its layout and moves between pages by
 * class name.
 */
abstract class BaseDialog {
    protected final int layoutRes;
    protected final Activity activity;
    protected final SdkDialog owner;
    protected final ProgressDialog loading;
    protected final Handler handler;
    protected final Map<String, BaseDialog> pages;

    BaseDialog(int layoutRes, Activity activity, SdkDialog owner, ProgressDialog loading, Handler handler,
               Map<String, BaseDialog> pages) {
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.owner = owner;
        this.loading = loading;
        this.handler = handler;
        this.pages = pages;
    }

    /** Shows this page in its host and wires its views. */
    void inflateLayout() {
        if (owner != null) {
            owner.setContentView(layoutRes);
        } else {
            activity.setContentView(layoutRes);
        }
        View back = find(R.id.back_icon);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
        onInflated();
    }

    protected abstract void onInflated();

    /** Where the back key or back icon leads; the login page overrides it. */
    protected abstract Class<? extends BaseDialog> backPage();

    void back() {
        go(backPage());
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called when the host activity stops: what was typed is dropped. */
    void onSetup() {
    }

    protected <T extends View> T find(int id) {
        return owner != null ? owner.<T>findViewById(id) : activity.<T>findViewById(id);
    }

    protected String text(int id) {
        TextView view = find(id);
        return view == null ? "" : view.getText().toString().trim();
    }

    protected void onClick(int id, final Runnable action) {
        View view = find(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
    }

    protected void go(Class<? extends BaseDialog> page) {
        if (owner != null) {
            owner.switchPage(page.getName());
        } else {
            ((FendeDexActivity) activity).navigateTo(page.getName());
        }
    }

    protected void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** Closes the host and tells the game's login callback. */
    protected void finish(boolean success, Bundle user) {
        finish(AppUtils.getLoginCallback(), success, user);
    }

    protected void finish(LoginCallback callback, boolean success, Bundle user) {
        AppUtils.resetPayFlag();
        if (owner != null) {
            owner.dismiss();
        } else {
            activity.finish();
        }
        if (callback != null) {
            callback.callback(success, user);
        }
    }

    /** A login that reports to this page before the game hears of it. */
    protected LoginCallback closingCallback() {
        return new LoginCallback() {
            @Override
            public void callback(boolean isSuccess, Bundle user) {
                if (isSuccess) {
                    finish(true, user);
                }
            }
        };
    }

    /**
     * Runs a server call off the UI thread behind the loading dialog, then hands its reply (null
     * when there is none) to done on the UI thread.
     */
    protected void call(final ServerCall request, final ArgCallback<JsonObject> done) {
        loading.show();
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final JsonObject reply = request.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.cancel();
                        done.callback(reply);
                    }
                });
            }
        });
    }

    interface ServerCall {
        JsonObject run();
    }

    /** True for code 1000; otherwise the server's reason (or the network's) is shown. */
    protected boolean succeeded(JsonObject reply) {
        if (reply == null || !reply.has("code")) {
            toast(activity.getString(R.string.network_fail));
            return false;
        }
        if (reply.get("code").getAsInt() == 1000) {
            return true;
        }
        toast(reply.has("codeValue") ? AppUtils.findString(reply.get("codeValue").getAsString()) + "(" + reply.get("code").getAsInt() + ")"
                : activity.getString(R.string.unknown_fail));
        return false;
    }

    /** A login reply: on success the user is saved and the game told, as the other logins do. */
    protected void loggedIn(JsonObject reply) {
        if (!succeeded(reply)) {
            return;
        }
        JsonObject data = reply.getAsJsonObject("data");
        AppUtils.saveUnid(data.get("unid").getAsString());
        AppUtils.saveLocation(data.has("location") ? data.get("location").getAsString() : null);
        Bundle user = new Bundle();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (!entry.getKey().equalsIgnoreCase("pwd")) {
                user.putString(entry.getKey(), entry.getValue().getAsString());
            }
        }
        finish(true, user);
    }
}

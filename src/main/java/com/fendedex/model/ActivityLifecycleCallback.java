/*
 * Every hook has an empty body, so a subclass overrides only the events it handles and ignores the
 * rest.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

/**
 * The game's activity events, forwarded through AppUtils to every registered part.
 */
public abstract class ActivityLifecycleCallback {
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Takes the same three values as Activity.onActivityResult; data may be null when the finished
     * activity set none.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for Chartboost (an ad service that can't be had here): it takes the calls and never
// has an ad cached, so nothing shows.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * Always false here, and the stored delegate is never called; Chartboost returns true once an
     * ad for the location has been cached.
     */
    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    public static void cacheRewardedVideo(String location) {
    }

    public static void showRewardedVideo(String location) {
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void cacheInterstitial(String location) {
    }

    public static void showInterstitial(String location) {
    }

    public static boolean hasMoreApps(String location) {
        return false;
    }

    public static void cacheMoreApps(String location) {
    }

    public static void showMoreApps(String location) {
    }
}

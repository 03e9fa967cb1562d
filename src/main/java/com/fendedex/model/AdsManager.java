/*
 * Keeps a static registry of ad networks keyed by type and serves each ad request by walking it in
 * registration order. An isXEnabled query reports whether any network has that ad ready, and the
 * matching showX shows it on the first ready network and returns whether one was found. setup asks
 * each registered network to cache its ads, and onResume repeats that caching; the other lifecycle
 * hooks do nothing.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks the first ad network that has an ad ready, in the order they were registered.
 */
class AdsManager {
    static final String admobType = "admob";
    static final String facebookType = "facebook";
    /**
     * LinkedHashMap keeps registration order, which decides which network wins when several have
     * an ad ready.
     */
    private static final Map<String, AdProvider> providers = new LinkedHashMap<String, AdProvider>();

    /**
     * A type already present is refused with false and its first provider is kept, so a second
     * initAds run registers nothing new and skips its callback.
     */
    static synchronized boolean register(String type, AdProvider provider) {
        if (providers.containsKey(type)) {
            return false;
        }
        providers.put(type, provider);
        return true;
    }

    static void setup(Activity activity) {
        for (AdProvider provider : providers.values()) {
            provider.cacheAds(activity);
        }
    }

    static boolean isAdBuyEnabled() {
        for (AdProvider provider : providers.values()) {
            if (provider.isRewardedVideoReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with networks A then B registered and only B ready, B shows its video and true is
     * returned; with none ready, nothing is shown and false is returned.
     */
    static boolean showAdBuy() {
        for (AdProvider provider : providers.values()) {
            if (provider.isRewardedVideoReady()) {
                provider.showRewardedVideo();
                return true;
            }
        }
        return false;
    }

    static boolean isInterstitialEnabled() {
        for (AdProvider provider : providers.values()) {
            if (provider.isInterstitialReady()) {
                return true;
            }
        }
        return false;
    }

    static boolean showInterstitial() {
        for (AdProvider provider : providers.values()) {
            if (provider.isInterstitialReady()) {
                provider.showInterstitial();
                return true;
            }
        }
        return false;
    }

    static boolean isMoreAppsEnabled() {
        for (AdProvider provider : providers.values()) {
            if (provider.isMoreAppsReady()) {
                return true;
            }
        }
        return false;
    }

    static boolean showMoreApps() {
        for (AdProvider provider : providers.values()) {
            if (provider.isMoreAppsReady()) {
                provider.showMoreApps();
                return true;
            }
        }
        return false;
    }

    /** A rewarded ad of the given network. */
    static boolean isAdTypeEnabled(String type) {
        AdProvider provider = providers.get(type);
        return provider != null && provider.isRewardedVideoReady();
    }

    /**
     * Checks the named network itself rather than the first ready one; an unknown type, or one
     * with no video ready, returns false.
     */
    static boolean startAdType(String type) {
        if (!isAdTypeEnabled(type)) {
            return false;
        }
        providers.get(type).showRewardedVideo();
        return true;
    }

    static void onStart(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    /** Back in the game, the networks refill what was shown. */
    static void onResume(Activity activity) {
        setup(activity);
    }

    static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    static void onDestroy(Activity activity) {
    }
}

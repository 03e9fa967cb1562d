package com.fendedex.model;

import android.app.Activity;

/**
 * One ad network. What a network lacks is never ready.
 */
abstract class AdProvider {
    public boolean isRewardedVideoReady() {
        return false;
    }

    public void showRewardedVideo() {
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public void showInterstitial() {
    }

    public boolean isMoreAppsReady() {
        return false;
    }

    public void showMoreApps() {
    }

    /** Asks the network to fetch its ads ahead of showing them. */
    public void cacheAds(Activity activity) {
    }
}

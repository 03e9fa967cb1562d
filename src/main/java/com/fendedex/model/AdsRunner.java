package com.fendedex.model;

/**
 * Sets up the ad networks the game is configured for and registers them with AdsManager.
 */
class AdsRunner {
    static void initAds(AdInitCallback callback) {
        if (AdsManager.register("chartboost", new ChartboostAds())) {
            callback.onInitialized("chartboost");
        }
    }
}

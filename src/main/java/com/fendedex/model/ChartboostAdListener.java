package com.fendedex.model;

import com.chartboost.sdk.ChartboostDelegate;

/**
 * Tells the game what Chartboost's ads did: content shown and closed, and the reward of a
 * watched video.
 */
class ChartboostAdListener extends ChartboostDelegate {

    @Override
    public void didDisplayRewardedVideo(String location) {
        AppUtils.notifyAdsShow();
    }

    @Override
    public void didDisplayInterstitial(String location) {
        AppUtils.notifyAdsShow();
    }

    @Override
    public void didDismissRewardedVideo(String location) {
        AppUtils.notifyAdsDismiss();
    }

    @Override
    public void didDismissInterstitial(String location) {
        AppUtils.notifyAdsDismiss();
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        AppUtils.onBuyResult(reward);
    }
}

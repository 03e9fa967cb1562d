// Stand-in for Chartboost (an ad service that can't be had here): the delegate the SDK extends.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public void didDisplayRewardedVideo(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }
}

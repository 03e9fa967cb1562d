/*
 * Wraps Chartboost rewarded video, interstitial and more-apps ads at the "Default" location. Each
 * ready check returns whether an ad is cached and, if none is, asks Chartboost to cache one, so a
 * first check usually returns false and a later one true. cacheAds requests all three types up
 * front.
 */
package com.fendedex.model;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChartboostAds extends AdProvider{
    private static final Logger logger = LoggerFactory.getLogger(ChartboostAds.class);

	@Override
	public boolean isRewardedVideoReady() {
		boolean hasRewardedVideo = Chartboost.hasRewardedVideo("Default");
		if(!hasRewardedVideo){
			Chartboost.cacheRewardedVideo("Default");
		}
		return hasRewardedVideo;
	}

	@Override
	public void showRewardedVideo() {
		Chartboost.showRewardedVideo("Default");
	}

	public void showInterstitial() {
		Chartboost.showInterstitial("Default");
	}

	public boolean isInterstitialReady() {
		boolean hasInterstitial = Chartboost.hasInterstitial("Default");
		if(!hasInterstitial){
			Chartboost.cacheInterstitial("Default");
		}
		return hasInterstitial;
	}

	public void showMoreApps() {
		Chartboost.showMoreApps("Default");
		
	}
	@Override
	public void cacheAds(Activity activity) {
        logger.info("charboost cache start");
        Chartboost.cacheRewardedVideo("Default");
		Chartboost.cacheInterstitial("Default");
		Chartboost.cacheMoreApps("Default");
		super.cacheAds(activity);
	}

	public boolean isMoreAppsReady() {
		boolean hasMoreApps = Chartboost.hasMoreApps("Default");
		if(!hasMoreApps){
			Chartboost.cacheMoreApps("Default");
		}
		return hasMoreApps;
	}

	
	
}

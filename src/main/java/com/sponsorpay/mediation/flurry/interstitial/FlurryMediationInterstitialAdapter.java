package com.sponsorpay.mediation.flurry.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.flurry.FlurryMediationAdapter;
import com.sponsorpay.mediation.flurry.utils.NetworkHelper;
import com.sponsorpay.publisher.interstitial.mediation.SPInterstitialMediationAdapter;

import java.lang.ref.WeakReference;

/**
 * Mediation adapter for Flurry interstitial ads
 */
public class FlurryMediationInterstitialAdapter extends
		SPInterstitialMediationAdapter<FlurryMediationAdapter> implements FlurryAdInterstitialListener {

    private FlurryAdInterstitial interstitialAd;

    private FlurryAdTargeting adTargeting;
    /**
     * True from the start of a fetch until onFetched or onError clears it. While it is set,
     * requestAd does nothing, so only one fetch runs at a time.
     */
    private boolean adRequested;
    private int deviceOrientation;

    private WeakReference<Context> contextRef;

	public FlurryMediationInterstitialAdapter(FlurryMediationAdapter mediationAdapter,
                                              Context context)
	{
	    super(mediationAdapter);
        adRequested = false;
        contextRef = new WeakReference<Context>(context);

        adTargeting = new FlurryAdTargeting();
        adTargeting.setEnableTestAds(mediationAdapter.shouldEnabledTestAds());

        // Starts the first fetch here so interstitialAd is already assigned before checkForAds or
        // show can run.
        requestAd();
	}

    private String getAdSpaceName() {

        return SPMediationConfigurator.getConfiguration(getName(), "interstitial.ad.name.space",
                String.class);
    }

    private void requestAd() {

        if (!adRequested) {
            // Every fetch builds a new FlurryAdInterstitial that replaces the previous one.
            // Targeting is shared, so the test-ads setting carries over.
            interstitialAd = new FlurryAdInterstitial(contextRef.get(), getAdSpaceName());
            interstitialAd.setTargeting(adTargeting);
            interstitialAd.setListener(this);

            // note the current orientation to lock it until the interstitial is shown
            deviceOrientation = contextRef.get().getResources().getConfiguration().orientation;

            interstitialAd.fetchAd();

            adRequested = true;
        }
    }

	@Override
	protected void checkForAds(Context context) {

        // Reports availability only for a loaded ad. While a fetch is running, nothing is reported
        // here, because onFetched calls setAdAvailable later.
        if (interstitialAd.isReady()) {
            setAdAvailable();
        } else if(!adRequested){
            requestAd();
        }
	}

	@Override
	protected boolean show(Activity activity) {

        boolean showAd = false;

        // Readiness is not checked here. Offline reports NO_INTERNET_CONNECTION and returns false;
        // online locks the orientation, asks Flurry to display and returns true.
        if (NetworkHelper.isDeviceOnline(activity)) {

            // lock the orientation of the advertisement based on what the device's current config is
            activity.setRequestedOrientation(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            interstitialAd.displayAd();

            showAd = true;

        } else {
            fireShowErrorEvent("NO_INTERNET_CONNECTION");
        }

        return showAd;
	}

    /* ************************************************** */
    /* Flurry Interstitial Ad Listener interface methods. */
    /* ************************************************** */

    /**
     * Called before the ad leaves the application (e.g., to load the market app in the case of click-throughs).
     */
    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
    }

    /**
     * Called when the ad has been clicked.
     */
    @Override
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

        fireClickEvent();
    }

    /**
     * Called when an ad being displayed has been closed.
     */
    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {

        fireCloseEvent();

        // fetch the next ad
        requestAd();
    }

    /**
     * Called when the ad is displayed.
     */
    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

        fireImpressionEvent();
    }

    /**
     * Called when an ad has failed with an error.
     */
    @Override
    public void onError(FlurryAdInterstitial flurryAdInterstitial,
                        FlurryAdErrorType flurryAdErrorType, int errorCode) {

        // Every Flurry error type and code is reported the same way, as a fill failure. Clearing
        // the flag lets the next checkForAds start a new fetch.
        fireValidationErrorEvent("FILL_FAILED");

        adRequested = false;
    }

    /**
     * Called after the ad has been fetched successfully.
     */
    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {

        setAdAvailable();

        // The flag must be cleared here, or the requestAd in onClose would be skipped and no next
        // ad would load.
        adRequested = false;
    }

    /**
     * Called after the ad has been rendered.
     */
    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {

    }

    /**
     * Called after a video ad has been completed.
     */
    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {

    }
}

package com.sponsorpay.mediation.flurry.mbe;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.flurry.FlurryMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPBrandEngageMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link SPBrandEngageMediationAdapter} subclass for dealing with video mediation via the Flurry SDK
 */
public class FlurryVideoMediationAdapter extends
        SPBrandEngageMediationAdapter<FlurryMediationAdapter> implements FlurryAdInterstitialListener {

    private FlurryAdInterstitial interstitialAd;
    private FlurryAdTargeting adTargeting;
    private int deviceOrientation;
    /**
     * True while a fetch is in flight. Only onFetched and onError clear it, and requestAd is
     * skipped while it is set.
     */
    private boolean adRequested;

    private WeakReference<Context> contextRef;

	public FlurryVideoMediationAdapter(FlurryMediationAdapter mediationAdapter, Context context)
	{
	    super(mediationAdapter);
        adRequested = false;
        contextRef = new WeakReference<Context>(context);

        // pass the user id as a cookie
        Map<String, String> userCookies = new HashMap<String, String>();
        // The current user's id travels with every ad request as the "user_id" cookie in the
        // shared targeting.
        userCookies.put("user_id", SponsorPay.getCurrentCredentials().getUserId());

        adTargeting = new FlurryAdTargeting();
        adTargeting.setEnableTestAds(mediationAdapter.shouldEnabledTestAds());
        adTargeting.setUserCookies(userCookies);

        // The first fetch starts at construction, so interstitialAd is assigned before startVideo
        // or videosAvailable dereference it.
        requestAd();
	}

    private String getAdSpaceName() {

        return SPMediationConfigurator.getConfiguration(getName(), "ad.name.space",
                String.class);
    }

    private void requestAd() {
        if (!adRequested) {
            interstitialAd = new FlurryAdInterstitial(contextRef.get(), getAdSpaceName());
            interstitialAd.setTargeting(adTargeting);
            interstitialAd.setListener(this);
            // Unlike the interstitial adapter, the orientation is read after fetchAd. It is still
            // fixed before any display, because display needs a completed fetch.
            interstitialAd.fetchAd();

            // note the current orientation to lock it until the interstitial is shown
            deviceOrientation = contextRef.get().getResources().getConfiguration().orientation;

            adRequested = true;
        }
    }

    /* ************************************** */
    /* Flurry Ad Listener interface methods. */
    /* ************************************* */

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

    }

    /**
     * Called when an ad being displayed has been closed.
     */
    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {

        // Closing is reported before the next fetch starts. The fetch proceeds only if onFetched
        // or onError has already cleared adRequested.
        notifyCloseEngagement();

        // fetch the next ad
        requestAd();
    }

    /**
     * Called when the ad is displayed.
     */
    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

        // onDisplay marks the video start and onVideoCompleted marks its end. A video closed early
        // produces start and close, but no finish.
        notifyVideoStarted();
    }

    /**
     * Called when an ad has failed with an error.
     *
     * A fetch error means no video is available; any other error is reported as a video error.
     */
    @Override
    public void onError(FlurryAdInterstitial flurryAdInterstitial,
                        FlurryAdErrorType flurryAdErrorType, int errorCode) {

        if (flurryAdErrorType.equals(FlurryAdErrorType.FETCH)) {

            notifyValidationResult(SPTPNVideoValidationResult.SPTPNValidationNoVideoAvailable);

        } else {

            notifyVideoError();
        }

        // Cleared for both error kinds, so a later videosAvailable can request again.
        adRequested = false;
    }

    /**
     * Called after the ad has been fetched successfully.
     */
    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {

        notifyValidationResult(SPTPNVideoValidationResult.SPTPNValidationSuccess);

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

        notifyVideoFinished();
    }


    /* ********************************************* */
    /* SPBrandEngageMediationAdapter methods          */
    /* ********************************************** */

    @Override
    public void startVideo(Activity callingActivity) {

        // With no loaded ad this returns silently: no error, start or close is notified.
        if (interstitialAd.isReady()) {

            // lock the orientation of the advertisement based on what the device's current config is
            callingActivity.setRequestedOrientation(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            interstitialAd.displayAd();
        }

    }

    @Override
    public void videosAvailable(Context context) {

        // A loaded ad is reported as success right away. During a running fetch nothing is sent
        // here; onFetched or onError delivers the result.
        if (interstitialAd.isReady()) {

            notifyValidationResult(SPTPNVideoValidationResult.SPTPNValidationSuccess);

        } else if(!adRequested){

            requestAd();
        }

    }
}

/*
 * Defines a full-screen ad of type "interstitial". Load results reach the listener with this ad's
 * placementId when one is set. show() does nothing but log until the ad has loaded. Once loaded,
 * it starts InterstitialActivity and passes the placementId and adMark as extras.
 */
package link.enjoy.sdk;

import android.app.Activity;
import android.content.Intent;

import link.enjoy.utils.LogUtil;

/**
 * A full-screen ad shown in InterstitialActivity.
 */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(Activity activity, String placementId) {
        super(activity, placementId);
    }

    @Override
    protected String getAdType() {
        return "interstitial";
    }

    @Override
    protected void onAdLoaded() {
        // With no listener set, the load result is dropped.
        if (adListener != null) {
            adListener.onAdLoaded(placementId);
        }
    }

    @Override
    protected void onError(AdError adError) {
        if (adListener != null) {
            adListener.onError(placementId, adError);
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }

    InterstitialAdListener getInterstitialAdListener() {
        return (InterstitialAdListener) adListener;
    }

    @Override
    public void show() {
        // An unloaded ad is not shown, and the only sign of it is a warning in the debug log.
        if (!isLoaded()) {
            LogUtil.w("InterstitialAd", "InterstitialAd Not Fill");
            return;
        }
        Intent intent = new Intent(activity, InterstitialActivity.class);
        // The activity gets only these two extras; any other ad data it shows has to come from
        // elsewhere.
        intent.putExtra("placementId", placementId);
        intent.putExtra("adMark", adMark);
        activity.startActivity(intent);
    }
}

/*
 * Defines the ad wall, of type "wall". Load results go to the listener set by setWallAdListener.
 * Once loaded, show() opens a WallAdDialog with the adMark and that listener.
 */
package link.enjoy.sdk;

import android.app.Activity;

import link.enjoy.utils.LogUtil;

/**
 * The ad wall: every ad of the placement in a WallAdDialog.
 */
public class WallAd extends BaseAd {

    public WallAd(Activity activity, String placementId) {
        super(activity, placementId);
    }

    @Override
    protected String getAdType() {
        return "wall";
    }

    @Override
    protected void onAdLoaded() {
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

    public void setWallAdListener(WallAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void show() {
        // Showing before the load completes only logs a warning.
        if (!isLoaded()) {
            LogUtil.w("WallAd", "WallAd Not Fill");
            return;
        }
        // Android dialogs have to be created and shown on the UI thread, so show() posts there and
        // can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WallAdDialog(activity, adMark, WallAd.this, (WallAdListener) adListener).show();
            }
        });
    }
}

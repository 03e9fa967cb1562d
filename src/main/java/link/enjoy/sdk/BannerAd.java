/*
 * Banner placement built on BaseAd: it reports type "banner", forwards load and error events to
 * the listener set with setBannerAdListener, and creates a BannerAdView on the first show after
 * the ad has loaded. View work in show, close and destroy is posted to the activity's UI thread.
 * close and destroy both cancel the view's timer and close the banner; destroy also drops the view
 * and activity, so the object cannot show again afterwards.
 */
package link.enjoy.sdk;

import android.app.Activity;

import link.enjoy.utils.LogUtil;

public class BannerAd extends BaseAd {
    private BannerAdView bannerView;

    /**
     * Gravity codes accepted by the constructor and setGravity; top is the default.
     */
    public static int BANNER_GRAVITY_TOP = 1;
    public static int BANNER_GRAVITY_BOTTOM = 2;

    private int gravity = BANNER_GRAVITY_TOP;

    public BannerAd(Activity activity, String placementId) {
        super(activity, placementId);
    }

    public BannerAd(Activity activity, String placementId, int gravity) {
        super(activity, placementId);
        this.gravity = gravity;
    }

    @Override
    protected String getAdType() {
        return "banner";
    }

    @Override
    protected void onError(AdError adError) {
        if (adListener != null) {
            adListener.onError(placementId, adError);
        }
    }

    @Override
    protected void onAdLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded(placementId);
        }
    }

    @Override
    protected void onPrepare() {
        // Re-shows the existing view only if it reports loaded; before the first show there is no
        // view, so nothing happens.
        if (bannerView != null) {
            bannerView.showIfLoaded();
        }

    }

    public void close() {
        if (bannerView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.cancelTimer();
                    bannerView.loading = true;
                    bannerView.closeBanner();
                }
            });

        }
    }

    @Override
    protected void onRelease() {
        // Only stops the timer and leaves the banner on screen, unlike close and destroy.
        if (bannerView != null) {
            bannerView.cancelTimer();
        }
    }

    @Override
    protected void destroy() {
        if (bannerView != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.cancelTimer();
                    bannerView.closeBanner();
                }
            });

        }
        super.destroy();
        bannerView = null;
        activity = null;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.adListener = listener;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (bannerView != null) {
            // An existing view gets the new gravity at once; otherwise show passes it to the view
            // it creates.
            bannerView.setGravity(gravity);
        }
    }

    @Override
    public void show() {
        if (!isLoaded()) {
            LogUtil.w("BannerAd", "BannerAd Not Fill");
            return;
        }

        if (bannerView == null) {
            // Built once and reused by later shows, with the adMark from BaseAd passed along.
            bannerView = new BannerAdView(activity, BannerAd.this, adMark, gravity);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adListener is cast to BannerAdListener, the type setBannerAdListener stores.
                bannerView.showAd((BannerAdListener) adListener);
            }
        });

    }
}

// Stand-in for Google Play services (sign-in and game services can't be had here; see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner place of the stand-in: it takes its size, unit and requests and never fills, as an ad
 * service that can't be reached.
 */
public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}

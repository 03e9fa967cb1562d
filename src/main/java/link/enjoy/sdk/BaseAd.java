/*
 * Common base for ad types, each tied to a placement id and kept in a static registry so other
 * code can find it by that id. Constructing an ad registers it and starts a load through its
 * AdLoader. Success and failure come back through loadListener, which hands them to the subclass's
 * onAdLoaded and onError. Loaded state is not held in the object but read from the static AdLoader
 * cache for the ad type and placement.
 */
package link.enjoy.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import link.enjoy.utils.LogUtil;

/**
 * <pre>
 *
 * Base ad class
 *
 * </pre>
 */
abstract class BaseAd {
    /**
     * Keyed by placement id; a second ad with the same id replaces the first here, and destroy
     * removes the entry.
     */
    private static HashMap<String, BaseAd> instances = new HashMap<>();

    final AdLoader loader;
    protected AdLoader.AdLoadListener loadListener = new AdLoader.AdLoadListener() {
        @Override
        public void onLoadFail(String errorCode, String errorMsg) {
            // After logging, a retry is posted for 30 seconds later on the looper of the thread
            // that delivered this callback; it goes through load, so a non-wall ad that became
            // cached meanwhile makes no new request.
            LogUtil.e(adType + "Ad Load Error:", "errorCode:" + errorCode + "----errorMsg:" + errorMsg);
            //30秒后无填充重试一次
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, 30000);
            // For a wall ad, error code 1003 drops the cached wall entry, so isLoaded reports
            // false after this failure.
            if (adType.equals("wall") && errorCode.equals("1003")) {
                AdLoader.removeCache("wall", placementId);

            }
            // errorCode must be a decimal number string; Integer.valueOf throws on anything else.
            BaseAd.this.onError(new AdError(Integer.valueOf(errorCode), errorMsg));
        }

        @Override
        public void onLoadSuccess() {
            BaseAd.this.onAdLoaded();
        }
    };
    protected String adMark;
    protected String placementId;
    protected AdListener adListener;
    protected Activity activity;
    private String adType;


    public BaseAd(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
        // getAdType is called from this constructor, before subclass fields are set, so its result
        // must not depend on them.
        adType = getAdType();
        loader = new AdLoader();
        instances.put(placementId, this);
        load();
    }

    protected static BaseAd findInstance(String adPlacementId) {
        return instances.get(adPlacementId);
    }

    protected static List<BaseAd> getAll() {
        Set<Map.Entry<String, BaseAd>> set = instances.entrySet();
        List<BaseAd> adList = new ArrayList<BaseAd>();
        for (Map.Entry<String, BaseAd> entry : set) {
            adList.add(entry.getValue());
        }
        return adList;
    }

    protected abstract String getAdType();

    protected void onPrepare() {

    }

    protected abstract void onAdLoaded();

    protected abstract void onError(AdError adError);

    protected void onRelease() {
    }

    protected void destroy() {
        instances.remove(placementId);
        loadListener = null;
        adListener = null;
        activity = null;
    }

    protected void load() {
        // Wall ads are always requested again, replacing the cache; other types skip the request
        // while an ad is already cached.
        if ((adType.equals("wall")) || !isLoaded()) {
            loader.loadAd(adType, placementId, loadListener);
        }
    }

    public String getAdMark() {
        return adMark;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isLoaded() {
        return AdLoader.hasCachedAd(adType, placementId);
    }

    public void setAdMark(String adMark) {
        this.adMark = adMark;
    }

    public abstract void show();

}

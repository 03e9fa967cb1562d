/*
 * Fetches ad data for a placement and type through AdServer and stores it in shared preferences as
 * Gson JSON under the key placementId + "_" + type. On success it records the ad's orientation in
 * AppInfo, queues Glide disk-cache preloads for each front-page and icon image, saves the ad, then
 * tells the listener. Later lookups read and parse that stored JSON, and an empty stored value
 * counts as no ad.
 */
package link.enjoy.sdk;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import link.enjoy.utils.LogUtil;
import link.enjoy.utils.SharedPreferencesUtils;
import link.enjoy.advertiser.net.HttpRequestCallBack;

class AdLoader {

    public interface AdLoadListener {
        void onLoadSuccess();

        void onLoadFail(String code, String msg);
    }

    protected void loadAd(final String type, final String placementId, final AdLoadListener listener) {
        AdServer.loadAd(placementId, type, new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject adsData) {

                // The orientation is set globally before saving, so AppInfo.isVertical reflects
                // the last ad loaded, whatever its placement.
                AdData ad = new Gson().fromJson(adsData, AdData.class);
                LogUtil.e("orientation", ad.getOrientation());
                AppInfo.getInstance().setOrientation(ad.getOrientation());
                saveAd(placementId, type, ad);
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }

            @Override
            protected void onError(String code, String msg) {
                // The base callback's onError runs first, then the listener hears the same code
                // and message.
                super.onError(code, msg);
                if (listener != null) {
                    listener.onLoadFail(code, msg);
                }
            }
        });
    }


    /**
     * 判断建立渠道是否有可用广告
     */
    public static boolean hasCachedAd(String type, String placementId) {
        return getCachedAd(type, placementId) != null;
    }

    /**
     * 获取可用广告数据
     */
    public static AdData getCachedAd(String type, String placementId) {
        // Example: placement "p1" and type "banner" give "p1_banner". saveAd takes placementId
        // first and this method takes type first, but all three build the key the same way.
        String key = placementId + "_" + type;
        String value = (String) SharedPreferencesUtils.getParam(EnjoyAds.context, true, key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return new Gson().fromJson(value, AdData.class);
    }

    protected static void removeCache(String type, String placementId) {

        String key = placementId + "_" + type;
        // Removing and clearing do nothing until EnjoyAds has an instance, while reads and saves
        // use EnjoyAds.context directly.
        if (EnjoyAds.getInstance() == null) {
            return;
        }
        SharedPreferencesUtils.remove(EnjoyAds.context, true, key);
    }

    /**
     * 保存渠道广告数据
     */
    private static void saveAd(String placementId, String type, AdData data) {
        // Glide's preload is asynchronous, so the ad is stored without waiting for its images to
        // download.
        preloadAdImages(data);
        String key = placementId + "_" + type;
        String value = new Gson().toJson(data);
        SharedPreferencesUtils.setParam(EnjoyAds.context, true, key, value);
    }


    public static void clearCache() {
        if (EnjoyAds.getInstance() == null) {
            return;
        }
        SharedPreferencesUtils.clearAllAd(EnjoyAds.context);
    }

    /**
     * 获取广告相关图片列表，统一预加载。
     */
    private static void preloadAdImages(AdData ad) {
        List<AdBean> adList = ad.getAdMap().getDefaultX();
        for (int i = 0; i < adList.size(); i++) {
            AdBean adBean = adList.get(i);
            AdBean.SrcMap srcMap = adBean.getSrcMap();
            if (srcMap == null) {
                continue;
            }
            AdBean.SrcMapBean fontpage = srcMap.getFontpage();
            if (fontpage != null && fontpage.getUrls() != null) {
                preloadImages(fontpage.getUrls());
            }
            AdBean.SrcMapBean icon = srcMap.getIcon();
            if (icon != null && icon.getUrls() != null) {
                preloadImages(icon.getUrls());
            }
        }
    }


    private static void preloadImages(List<String> urls) {
        for (String url : urls) {
            // DiskCacheStrategy.DATA keeps the original downloaded bytes on disk, so later loads
            // of the same URL can skip the network.
            Glide.with(EnjoyAds.context).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).preload();
        }
    }
}

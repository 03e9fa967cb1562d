/*
 * Wraps the ads server's endpoints. Each public-facing helper builds a form map and passes it to
 * post, which adds the app key, the channel value and the user mark, then sends the request
 * through HttpRequest to baseUrl plus the path. Callers pass a callback or null; events, location,
 * device info and the package list are sent with null.
 */
package link.enjoy.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.enjoy.advertiser.net.HttpRequest;
import link.enjoy.advertiser.net.HttpRequestCallBack;

/**
 * The ads server's calls. Every request is a form post that carries the app key, the host
 * package and the user mark when one is set.
 */
public class AdServer {
    /** Where the ads server is; runs and tests point it elsewhere. */
    public static String baseUrl = "https://sdk-vendor.example/api/";

    /**
     * Caller params are added after the common fields, so a caller key such as "appKey" replaces
     * the common value.
     */
    private static void post(String path, Map<String, String> params, HttpRequestCallBack cb) {
        AppInfo appInfo = AppInfo.getInstance();
        Map<String, String> all = new HashMap<>();
        all.put("appKey", appInfo.getAppId());
        all.put("packageName", appInfo.getChannel());
        // userMark is sent only when the uid is neither null nor "".
        if (!TextUtils.isEmpty(appInfo.getUid())) {
            all.put("userMark", appInfo.getUid());
        }
        // params may be null, as queryReward passes it, and then only the common fields are sent.
        if (params != null) {
            all.putAll(params);
        }
        new HttpRequest().post(baseUrl + path, all, cb);
    }

    static void loadAd(String placementId, String type, HttpRequestCallBack cb) {
        Map<String, String> params = new HashMap<>();
        params.put("placementId", placementId);
        params.put("type", type);
        post("ad/load", params, cb);
    }

    static void postEvent(String event, Map<String, String> params, HttpRequestCallBack cb) {
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        // event is put last, so it wins over any "event" key in params.
        all.put("event", event);
        post("event", all, cb);
    }

    static void postEventOnly(String event, HttpRequestCallBack cb) {
        postEvent(event, null, cb);
    }

    /**
     * What an ad event tells: the scene, the placement and type, and the ad when one is meant.
     */
    static Map<String, String> buildAdParams(String adScene, AdData adData, AdBean adBean) {
        // Each part is optional. A null scene, adData or adBean just leaves out its keys, so
        // buildAdParams(null, null, null) gives an empty map.
        Map<String, String> params = new HashMap<>();
        if (adScene != null) {
            params.put("scene", adScene);
        }
        if (adData != null) {
            params.put("placementId", adData.getPlacementId());
            params.put("adType", adData.getType());
        }
        if (adBean != null) {
            params.put("adId", adBean.getId());
            params.put("adPackage", adBean.getPackageName());
        }
        return params;
    }

    static void uploadLocation() {
        Address address = AppInfo.getInstance().getLocation();
        Map<String, String> params = new HashMap<>();
        params.put("countryCode", address.getCountryCode());
        params.put("countryName", address.getCountryName());
        params.put("locality", address.getLocality());
        // Coordinates are sent only when the address has both, never just one.
        if (address.hasLatitude() && address.hasLongitude()) {
            params.put("latitude", String.valueOf(address.getLatitude()));
            params.put("longitude", String.valueOf(address.getLongitude()));
        }
        post("location", params, null);
    }

    static void finishReward(String transactionId, HttpRequestCallBack cb) {
        Map<String, String> params = new HashMap<>();
        params.put("transactionId", transactionId);
        post("reward/finish", params, cb);
    }

    static void sendInitInfo(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("board", DeviceUtil.board);
        params.put("bootloader", DeviceUtil.bootloader);
        params.put("brand", DeviceUtil.brand);
        params.put("model", DeviceUtil.model);
        params.put("manufacturer", DeviceUtil.manufacturer);
        params.put("device", DeviceUtil.device);
        params.put("osVersion", DeviceUtil.osVersion);
        params.put("sdkVersion", String.valueOf(DeviceUtil.sdkVersion));
        params.put("deviceName", DeviceUtil.getDeviceName(context));
        params.put("locale", DeviceUtil.getLocaleTag(context));
        post("init", params, null);
    }

    static void uploadInstalledPackages() {
        List<PackageInfo> packages = EnjoyAds.context.getPackageManager().getInstalledPackages(0);
        StringBuilder names = new StringBuilder();
        for (PackageInfo info : packages) {
            // The names are joined with commas and no trailing comma, for example "a.b,c.d".
            names.append(names.length() == 0 ? "" : ",").append(info.packageName);
        }
        Map<String, String> params = new HashMap<>();
        params.put("packages", names.toString());
        post("packages", params, null);
    }

    static void queryReward(HttpRequestCallBack cb) {
        // Sends only the common fields.
        post("reward/query", null, cb);
    }
}

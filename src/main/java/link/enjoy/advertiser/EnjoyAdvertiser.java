package link.enjoy.advertiser;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import link.enjoy.advertiser.net.HttpRequest;
import link.enjoy.advertiser.net.HttpRequestCallBack;
import link.enjoy.sdk.AdServer;

/**
 * The advertiser side: tells the ads server once per install that this app was installed and
 * opened, so that the installs of promoted apps are known to it.
 */
public class EnjoyAdvertiser {
    private static final String ACTIVATED = "enjoy_advertiser_activated";

    public static void init(Activity activity, String appKey) {
        final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("enjoy_sdk", Activity.MODE_PRIVATE);
        if (prefs.getBoolean(ACTIVATED, false)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("packageName", activity.getPackageName());
        new HttpRequest().post(AdServer.baseUrl + "advertiser/activate", params, new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject data) {
                prefs.edit().putBoolean(ACTIVATED, true).apply();
            }
        });
    }
}

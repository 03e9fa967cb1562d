// Stand-in for AppsFlyer (ad attribution; its 4.x SDK is not served): calls are accepted and logged.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method here only logs its arguments, whereas the AppsFlyer SDK sends tracking data to its
 * servers.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String devKey) {
        Log.i("AppsFlyer", "startTracking " + devKey);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i("AppsFlyer", "sendDeepLinkData " + activity.getIntent());
    }

    public void setAppUserId(String userId) {
        Log.i("AppsFlyer", "setAppUserId " + userId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
    }
}

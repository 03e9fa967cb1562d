// Stand-in for the ad mediation module, which is not in this tree (an ad service): it accepts the
// calls EnjoyAds makes and mediates no ad network.
package link.enjoy.admediation;

import android.app.Activity;
import android.util.Log;

public class EnjoyMediation {
    private static boolean debug;
    private RewardVideoAdListener listener;

    public static EnjoyMediation initialized(Activity activity, String appKey) {
        return new EnjoyMediation();
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public void addTestDevice(AdPlatform platform, String deviceId) {
        if (debug) {
            Log.d("EnjoyMediation", "test device " + platform + " " + deviceId);
        }
    }

    public void setListener(RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        listener = null;
    }
}

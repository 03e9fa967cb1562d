package link.enjoy.utils;

import android.util.Log;

/**
 * The SDK's log switch: nothing is logged unless isDebug is on. Messages may be null.
 */
public class LogUtil {
    public static boolean isDebug = false;

    public static void e(String tag, Object msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void net(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

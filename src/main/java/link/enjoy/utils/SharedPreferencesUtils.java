/*
 * Stores typed settings, and a JSON list of reward transaction ids, in one of two private
 * preference files chosen on each call. getParam and setParam pick the SharedPreferences getter or
 * putter from the runtime type of the default or the value, and fall back to strings. A key must
 * therefore be read with the same type it was written with. The reward log is read whole through
 * Gson, changed in memory and written back whole on every add or remove.
 */
package link.enjoy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Preferences of the SDK. The boolean argument picks the ad cache file (true), which clearAllAd
 * wipes, or the SDK's own file (false).
 */
public class SharedPreferencesUtils {
    /**
     * Changing either file name leaves values already written under the old name unreachable.
     */
    private static final String AD_FILE = "enjoy_ad_cache";
    private static final String SDK_FILE = "enjoy_sdk";
    private static final String REWARD_LOGS = "reward_logs";

    private static SharedPreferences prefs(Context context, boolean adCache) {
        return context.getSharedPreferences(adCache ? AD_FILE : SDK_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The default value's type picks the stored type.
     */
    public static Object getParam(Context context, boolean adCache, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context, adCache);
        // Each branch matches one boxed type, so a default of another type, such as Double, goes
        // on to the string branch below.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default or a String default lands here; any other type makes this cast throw
        // ClassCastException. SharedPreferences also throws ClassCastException when the stored
        // value has a different type from the one asked for.
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * Writes to the SDK file, never to the ad cache that clearAllAd wipes.
     */
    public static void setParam(Context context, String key, Object value) {
        setParam(context, false, key, value);
    }

    public static void setParam(Context context, boolean adCache, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, adCache).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString(), so a Double 1.5 becomes the string "1.5"
            // and must be read back with a String default. Putting a null string removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read straight after the call already sees the value.
        editor.apply();
    }

    public static void remove(Context context, boolean adCache, String key) {
        prefs(context, adCache).edit().remove(key).apply();
    }

    public static void clearAllAd(Context context) {
        // Clears only the ad cache file, so SDK settings and the reward log stay.
        prefs(context, true).edit().clear().apply();
    }

    /**
     * Reward transactions granted in the app and not yet confirmed by the server.
     */
    public static List<String> getRewardLogTransaction(Context context) {
        // Null when nothing was ever logged. Once every id has been removed this is an empty list
        // instead, because removeRewardLog writes the emptied list back rather than deleting the
        // key.
        String json = prefs(context, false).getString(REWARD_LOGS, null);
        return json == null ? null : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void addRewardLog(Context context, String transactionId) {
        List<String> ids = getRewardLogTransaction(context);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Duplicate ids are ignored: logging the same transaction twice leaves one entry and skips
        // the write.
        if (!ids.contains(transactionId)) {
            ids.add(transactionId);
            prefs(context, false).edit().putString(REWARD_LOGS, new Gson().toJson(ids)).apply();
        }
    }

    public static void removeRewardLog(Context context, String transactionId) {
        List<String> ids = getRewardLogTransaction(context);
        // Writes only when the id was found. remove(Object) drops the first match, which is the
        // only one because addRewardLog keeps ids unique.
        if (ids != null && ids.remove(transactionId)) {
            prefs(context, false).edit().putString(REWARD_LOGS, new Gson().toJson(ids)).apply();
        }
    }
}

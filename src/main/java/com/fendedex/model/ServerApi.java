/*
 * Client for the game server's calls. Each public method passes its name and a list of name/value
 * pairs to request. request drops null values, adds the app id, time and MD5 signature when an app
 * id is set, posts the form to serverUrl plus name plus ".json", and parses the reply as a JSON
 * object. Any RuntimeException along the way is logged and gives null, so callers get null for no
 * reply, a bad reply or a failed call.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game server's calls. Each is a form post to serverUrl + name + ".json", signed with the
 * app id, the time and md5(appid + time + appkey); each answers the server's JSON reply, or null
 * when there is none.
 */
class ServerApi {
    private static final Logger logger = LoggerFactory.getLogger(ServerApi.class);

    /**
     * Base of every call URL; each call name is appended to it, followed by ".json".
     */
    static String serverUrl = "https://accounts.example/AccountServer/";

    /** keyValues: name, value, name, value, …; null values are left out. */
    private static JsonObject request(String name, Object... keyValues) {
        try {
            List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
            // Pairs are read in steps of two; an odd-length list throws on the last index, which
            // the catch below turns into null.
            for (int i = 0; i < keyValues.length; i += 2) {
                // A null value drops the whole pair; other values go through String.valueOf, so 5
                // becomes "5" and true becomes "true".
                if (keyValues[i + 1] != null) {
                    params.add(new AbstractMap.SimpleEntry<String, String>((String) keyValues[i], String.valueOf(keyValues[i + 1])));
                }
            }
            String appId = AppUtils.getAppId();
            String time = String.valueOf(System.currentTimeMillis());
            // With no app id, no appid, time or sign fields are sent at all.
            if (appId != null) {
                params.add(new AbstractMap.SimpleEntry<String, String>("appid", appId));
                params.add(new AbstractMap.SimpleEntry<String, String>("time", time));
                // The signature is the hex MD5 of the app id, the time in milliseconds and the app
                // key joined in that order, encoded with the platform's default charset.
                params.add(new AbstractMap.SimpleEntry<String, String>("sign", Md5Utils.md5((appId + time + AppUtils.getAppKey()).getBytes())));
            }
            String body = HttpDownloader.post(serverUrl + name + ".json", params);
            // A null body gives null; a body that is not a JSON object throws, and the catch turns
            // that into null.
            return body == null ? null : JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            logger.warn("server call " + name, e);
            return null;
        }
    }

    static JsonObject fetchServerApp(String deviceInfo) {
        // The device info goes in the jsonvalue field.
        return request("app", "jsonvalue", deviceInfo);
    }

    static JsonObject sendGooglePayResult(String originData, String json, String ext) {
        // Sends the original purchase data, the JSON result and the extra value; a null ext is
        // left out.
        return request("googlePay", "origin", originData, "jsonvalue", json, "ext", ext);
    }

    static JsonObject uploadFriends(String socialUserId, String friendsJson) {
        return request("friends", "socialId", socialUserId, "jsonvalue", friendsJson);
    }

    static JsonObject guestLogin(String guestTag) {
        // A null guest tag sends the call with only the signature fields.
        return request("guestLogin", "guestTag", guestTag);
    }

    static JsonObject loginFacebook(String fbId, String fbName, String fbToken) {
        return request("facebookLogin", "socialId", fbId, "name", fbName, "token", fbToken);
    }

    static JsonObject loginGoogle(String googleId, String displayName, String email, String guestTag) {
        // Email and guest tag are optional and dropped when null.
        return request("googleLogin", "socialId", googleId, "name", displayName, "email", email, "guestTag", guestTag);
    }

    static JsonObject amazonLogin(String playerId, String alias, String avatarUrl) {
        return request("amazonLogin", "socialId", playerId, "name", alias, "avatar", avatarUrl);
    }

    static JsonObject accountLogin(String account, String pwd, String guestTag) {
        // The guest tag is sent along with the account login.
        return request("accountLogin", "account", account, "pwd", pwd, "guestTag", guestTag);
    }

    static JsonObject registerAccount(String account, String pwd, String guestTag) {
        return request("register", "account", account, "pwd", pwd, "guestTag", guestTag);
    }

    static JsonObject resetPassword(String account, String phone, String pwd) {
        return request("resetPwd", "account", account, "phone", phone, "pwd", pwd);
    }

    static JsonObject changePassword(String unid, String pwd, String newPwd) {
        return request("changePwd", "unid", unid, "pwd", pwd, "newPwd", newPwd);
    }

    static JsonObject bindAccount(String unid, String account, String pwd, String phone) {
        return request("bind", "unid", unid, "account", account, "pwd", pwd, "phone", phone);
    }

    static JsonObject registerDevice(String aaid, String androidId) {
        return request("device", "aaid", aaid, "androidId", androidId);
    }

    static JsonObject reportInstall(String installJson) {
        // Every install report carries the same fixed version value.
        return request("install", "jsonvalue", installJson, "version", "sdkcode.1.1");
    }

    static JsonObject connectSocialAccount(String unid, int thirdParty, String socialUserId, String name, boolean bind) {
        // The int and boolean go out as decimal and "true"/"false" text.
        return request("connectSocial", "unid", unid, "third_party", thirdParty, "socialId", socialUserId, "name", name, "bind", bind);
    }

    static JsonObject disconnectSocialAccount(String unid, int thirdParty) {
        return request("disconnectSocial", "unid", unid, "third_party", thirdParty);
    }

    static JsonObject sendAppLink(String appLinkUrl) {
        return request("appLink", "url", appLinkUrl);
    }

    static JsonObject fetchMoreApps(int type) {
        return request("moreApps", "type", type);
    }

    static JsonObject fetchStoreData(String unid, String deviceUid, boolean forceUpdate) {
        // The force flag is sent as "true" or "false".
        return request("store", "unid", unid, "did", deviceUid, "force", forceUpdate);
    }

    static JsonObject uploadStoreData(String unid, String deviceUid, String base64Zip) {
        // The store data goes as one Base64 string in the data field.
        return request("storeUpload", "unid", unid, "did", deviceUid, "data", base64Zip);
    }

    static JsonObject logEvent(String unid, String eventId, String eventValue) {
        return request("event", "unid", unid, "eventId", eventId, "value", eventValue);
    }

    static JsonObject queryEvent(String unid, String eventId) {
        return request("eventQuery", "unid", unid, "eventId", eventId);
    }

    static JsonObject fetchOnlineConfig(String key) {
        return request("onlineConfig", "key", key);
    }

    static JsonObject fetchServerTime() {
        // Sends no fields of its own, only the signature fields.
        return request("time");
    }

    static JsonObject uploadLBoardScore(String unid, String bid, int score, long putTime) {
        // The put time is sent as a decimal long.
        return request("lboardPut", "unid", unid, "bid", bid, "score", score, "put_time", putTime);
    }

    static JsonObject queryLBoard(String bid, String unid, int limit, int type, int offset, String friendsJson) {
        // The friends list is optional; null leaves it out.
        return request("lboard", "bid", bid, "unid", unid, "limit", limit, "type", type, "offset", offset, "friends", friendsJson);
    }

    static JsonObject fetchPhaseLboardConf(String bid) {
        return request("phaseConf", "bid", bid);
    }

    static JsonObject fetchPhaseLboardRank(String bid, String unid) {
        return request("phaseRank", "bid", bid, "unid", unid);
    }

    static JsonObject fetchInstallClick(String unid) {
        return request("installClick", "unid", unid);
    }

    static JsonObject fetchInstallClickReward(String unid, int rewardType, int rewardNum) {
        // Reward type and count are sent as decimals.
        return request("installClickReward", "unid", unid, "rewardType", rewardType, "rewardNum", rewardNum);
    }

    static JsonObject fetchFreeRewardObjs(String adUnitId, String aaid, String androidId, String ext) {
        // Any of the ids or ext may be null and are then dropped.
        return request("freeRewards", "adUnitId", adUnitId, "aaid", aaid, "androidId", androidId, "ext", ext);
    }

    static JsonObject claimFreeReward(String adUnitId, String aaid, String androidId) {
        return request("freeRewardClaim", "adUnitId", adUnitId, "aaid", aaid, "androidId", androidId);
    }

    static JsonObject redeemCdkey(String unid, String cdkey) {
        return request("cdkey", "unid", unid, "cdkey", cdkey);
    }
}

/*
 * Holds process-wide app settings in one lazily created instance: app id, channel, user id, device
 * location and the ad orientation. The orientation string, set from loaded ad data, decides
 * through isVertical which list layouts the SDK uses. CurrencyBean is a Gson-mapped holder for a
 * currency's id, image source and name.
 */
package link.enjoy.sdk;

import android.location.Address;

import com.google.gson.annotations.SerializedName;

import link.enjoy.utils.LogUtil;

class AppInfo {


    private static AppInfo instance;

    /**
     * Gson reads the app id from either "appId" or "appid" and writes it back as "appId".
     */
    @SerializedName(value = "appId", alternate = "appid")
    private String appId;
    private String channel;
    private String uid;
    private String orientation;
    private Address location;

    protected static void init() {

    }

    protected static boolean isVertical() {
        // Reads instance directly rather than through getInstance, so getInstance must have run
        // first. Only "vertical", in any letter case, counts; null or any other value means
        // horizontal.
        if (instance.getOrientation() == null) {
            return false;
        }

        return instance.getOrientation().equalsIgnoreCase("vertical");
    }

    /**
     * Creates the instance on the first call, checking again inside the class lock so two threads
     * racing here do not each create one.
     */
    public static AppInfo getInstance() {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }

        return instance;
    }

    public void setLocation(Address location) {
        this.location = location;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppId() {
        return appId;
    }

    public void setOrientation(String orientation) {
        LogUtil.e("setOrientation", orientation);
        this.orientation = orientation;
    }

    public String getChannel() {
        return channel;
    }

    public String getUid() {
        return uid;
    }

    public Address getLocation() {
        return location;
    }

    public String getOrientation() {
        return orientation;
    }

    public static class CurrencyBean {

        /**
         * Maps the JSON keys "currency_id" and "currency_src"; name uses its own field name.
         */
        @SerializedName(value = "currency_id")
        private String currencyId;
        @SerializedName(value = "currency_src")
        private String currencySrc;
        private String name;

        public String getCurrencyId() {
            return currencyId;
        }

        public String getCurrencySrc() {
            return currencySrc;
        }

        public String getName() {
            return name;
        }

        public void setCurrencyId(String currencyId) {
            this.currencyId = currencyId;
        }

        public void setCurrencySrc(String currencySrc) {
            this.currencySrc = currencySrc;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

/*
 * Holds the ads server's reply for one placement: its id, ad type and orientation, the ad list
 * under adMap, and the reward config. The nested classes follow the reply's nested objects.
 */
package link.enjoy.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ads the server answers for one placement and type.
 */
class AdData {
    private String orientation;
    private String placementId;
    private String type;
    private AdMap adMap;
    private RewardConfig rewardConfig;

    public String getOrientation() {
        return orientation;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getType() {
        return type;
    }

    public AdMap getAdMap() {
        return adMap;
    }

    public RewardConfig getRewardConfig() {
        return rewardConfig;
    }

    static class AdMap {
        /**
         * "default" is a Java keyword, so the field is named defaultX and SerializedName maps it
         * to the JSON key.
         */
        @SerializedName("default")
        private List<AdBean> defaultX;

        public List<AdBean> getDefaultX() {
            return defaultX;
        }
    }

    static class RewardConfig {
        private String rewardSrc;

        public String getRewardSrc() {
            return rewardSrc;
        }
    }
}

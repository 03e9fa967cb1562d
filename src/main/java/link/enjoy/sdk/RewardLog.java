package link.enjoy.sdk;

import java.util.List;

/**
 * The rewards the server holds for this app: one entry per clicked ad, until it is finished.
 */
public class RewardLog {
    private List<RewardLogBean> rewardLogList;

    public List<RewardLogBean> getRewardLogList() {
        return rewardLogList;
    }

    public void setRewardLogList(List<RewardLogBean> rewardLogList) {
        this.rewardLogList = rewardLogList;
    }

    public static class RewardLogBean {
        private String transactionId;
        private int rewardNum;

        public String getTransactionId() {
            return transactionId;
        }

        /** How much to grant, as the ad promised. */
        public int getRewardNum() {
            return rewardNum;
        }
    }
}

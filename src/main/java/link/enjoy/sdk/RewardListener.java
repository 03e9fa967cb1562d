package link.enjoy.sdk;

public interface RewardListener {
    /**
     * New rewards for the app to grant; each is confirmed with EnjoyAds.finishReward.
     */
    void onRewarded(RewardLog rewardLog);
}

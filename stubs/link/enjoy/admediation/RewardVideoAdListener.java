// Stand-in for the ad mediation module, which is not in this tree: the reward-video listener type.
package link.enjoy.admediation;

public interface RewardVideoAdListener {
}

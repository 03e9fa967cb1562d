// Stand-in for the ad mediation module, which is not in this tree: the ad networks it mediates.
package link.enjoy.admediation;

public enum AdPlatform {
    ADMOB, FACEBOOK, UNITY, VUNGLE
}

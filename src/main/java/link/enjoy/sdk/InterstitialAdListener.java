/*
 * Adds the interstitial's shown and closed events to the common ad events.
 */
package link.enjoy.sdk;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialShowed(String placementId);

    void onInterstitialClosed(String placementId);
}

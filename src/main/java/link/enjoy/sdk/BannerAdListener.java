/*
 * Adds the banner's shown and closed events to the common ad events.
 */
package link.enjoy.sdk;

public interface BannerAdListener extends AdListener {
    void onBannerShowed(String placementId);

    void onBannerClosed(String placementId);
}

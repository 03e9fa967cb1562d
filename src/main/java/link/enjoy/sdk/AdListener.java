/*
 * Defines the events that every ad type reports, each with its placement id.
 */
package link.enjoy.sdk;

public interface AdListener {
    void onAdLoaded(String placementId);

    void onError(String placementId, AdError error);

    void onAdClicked(String placementId);
}

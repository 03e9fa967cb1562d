/*
 * Adds the wall's shown and closed events to the common ad events.
 */
package link.enjoy.sdk;

public interface WallAdListener extends AdListener {
    void onWallShowed(String placementId);

    void onWallClosed(String placementId);
}

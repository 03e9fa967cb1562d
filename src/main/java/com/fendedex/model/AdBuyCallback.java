package com.fendedex.model;

/**
 * What the ads tell the game: the result of a rewarded ad, and when ad content shows and closes.
 */
public interface AdBuyCallback {
    void buyResultCallback(int result);

    void onContentShow();

    void onContentDismiss();
}

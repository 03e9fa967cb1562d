package com.fendedex.model;

/**
 * A Facebook app invite: the game's app link, its preview image, and who hears the outcome.
 */
public class AppInviteRef {
    private final String appLinkUrl;
    private final String previewImageUrl;
    private final ArgCallback<Boolean> callback;

    public AppInviteRef(String appLinkUrl, String previewImageUrl, ArgCallback<Boolean> callback) {
        this.appLinkUrl = appLinkUrl;
        this.previewImageUrl = previewImageUrl;
        this.callback = callback;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public ArgCallback<Boolean> getCallback() {
        return callback;
    }

    public void callback(boolean result) {
        if (callback != null) {
            callback.callback(result);
        }
    }
}

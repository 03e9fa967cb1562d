/*
 * Pairs the content to share with an optional listener for the outcome. callback(boolean) checks
 * for a null listener, so the sharing code can report a result without checking first.
 */
package com.fendedex.model;

import com.facebook.share.model.ShareContent;

/**
 * What doShare posts to Facebook, and who hears whether it was shared.
 */
public class ShareContentRef {
    private final ShareContent<?, ?> content;
    private final ArgCallback<Boolean> callback;

    public ShareContentRef(ShareContent<?, ?> content, ArgCallback<Boolean> callback) {
        this.content = content;
        this.callback = callback;
    }

    public ShareContent<?, ?> getContent() {
        return content;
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

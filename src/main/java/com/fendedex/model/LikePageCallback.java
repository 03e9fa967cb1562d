/*
 * Callback that reports whether a page was liked, along with the page's id.
 */
package com.fendedex.model;

public interface LikePageCallback {
    void callback(boolean liked, String pageId);
}

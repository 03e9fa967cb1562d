package com.fendedex.model;

/**
 * One promoted app of the cross-promotion views.
 */
class BannerItem {
    String imageUrl;
    String linkUrl;
    String title;
}

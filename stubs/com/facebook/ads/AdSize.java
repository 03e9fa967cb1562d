// Stand-in for Facebook Audience Network (an ad service): the served audience-network-sdk 5.1.0
// can't run on this host (its classes fail bytecode verification under Robolectric; see README).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}

// Stand-in for the StartApp SDK: does nothing.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {}
    public static void disableAutoInterstitial() {}
}

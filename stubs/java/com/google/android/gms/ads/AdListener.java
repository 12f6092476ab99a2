// Stand-in for AdMob's AdListener: empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError e) {}
    public void onAdClicked() {}
}

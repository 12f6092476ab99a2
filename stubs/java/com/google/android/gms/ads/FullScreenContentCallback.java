// Stand-in for AdMob's FullScreenContentCallback: empty callbacks.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError e) {}
    public void onAdShowedFullScreenContent() {}
}

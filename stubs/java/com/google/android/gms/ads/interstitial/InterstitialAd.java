// Stand-in for AdMob's InterstitialAd: every load fails with "no fill".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.NoFill;

public abstract class InterstitialAd {
    /**
     * Ignores adUnitId and r, unlike AdMob, which loads that unit.
     */
    public static void load(Context c, String adUnitId, AdRequest r, InterstitialAdLoadCallback cb) {
        NoFill.post(cb::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback cb);
    public abstract void show(Activity a);
}

// Stand-in for AdMob's AppOpenAd: every load fails with "no fill".
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.NoFill;

public abstract class AppOpenAd {
    /**
     * Ignores adUnitId and r here, unlike AdMob, which loads that ad unit.
     */
    public static void load(Context c, String adUnitId, AdRequest r, AppOpenAdLoadCallback cb) {
        NoFill.post(cb::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback cb);
    public abstract void show(Activity a);

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {}
        public void onAdFailedToLoad(LoadAdError e) {}
    }
}

/*
 * Keeps at most one preloaded AdMob interstitial and shows it on request, reporting the outcome
 * through a Callback. The constructor starts loading. After an ad is dismissed or fails to show,
 * the held ad is dropped and a new load starts, so the next show has an ad ready. When nothing is
 * loaded, show reports false at once; otherwise the result arrives later from the full-screen
 * callbacks.
 */
package com.ralroza.speedtest.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAds {

    public static final String ADMOB_INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000002";

    private final Context mContext;
    private InterstitialAd mAdMobAd;
    /**
     * Set on the first load failure and never cleared, allowing one automatic retry per object.
     */
    private boolean isReloaded;
    private Callback mCallback;

    public InterstitialAds(Context context) {
        this.mContext = context;
        loadAds();
    }

    public boolean isLoaded() {
        return mAdMobAd != null;
    }

    public void show(Callback callback) {
        // Kept in a field because the result is delivered later by the full-screen callback
        // registered at load time.
        mCallback = callback;
        if (!showAdMobAds() && mCallback != null) {
            mCallback.onAdsClosed(false);
        }
    }

    public void loadAds() {
        // A held ad means one is already ready, so no second load is started.
        if (mAdMobAd == null) {
            InterstitialAd.load(mContext, ADMOB_INTERSTITIAL_AD_UNIT, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mAdMobAd = interstitialAd;
                    mAdMobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (mCallback != null) {
                                // true means the ad was shown and then closed by the user.
                                mCallback.onAdsClosed(true);
                            }
                            mAdMobAd = null;
                            loadAds();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            if (mCallback != null) {
                                mCallback.onAdsClosed(false);
                            }
                            mAdMobAd = null;
                            loadAds();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad is on screen, so isLoaded reports false
                            // and the same ad cannot be shown twice.
                            mAdMobAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    if (!isReloaded) {
                        isReloaded = true;
                        loadAds();
                    }
                }
            });
        }
    }

    private boolean showAdMobAds() {
        if (mAdMobAd != null) {
            // The context passed to the constructor must be an Activity for this cast to succeed.
            mAdMobAd.show((Activity) mContext);
            return true;
        }
        return false;
    }

    public interface Callback {
        void onAdsClosed(boolean isFinished);
    }
}

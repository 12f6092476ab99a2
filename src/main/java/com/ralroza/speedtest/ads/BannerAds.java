/*
 * A vertical, horizontally centred layout that creates one adaptive AdMob banner on the first load
 * and keeps it hidden until an ad arrives. Two flags gate every load: isShowAds, toggled through
 * setShowAds, and isDestroy, which onDestroy sets permanently. The hosting screen forwards its
 * pause, resume and destroy events to the matching methods so the banner follows that lifecycle.
 */
package com.ralroza.speedtest.ads;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAds extends LinearLayout {
    public static final String ADMOB_BANNER_AD_UNIT = "ca-app-pub-0000000000000000/0000000001";

    private AdView mAdMobAd;
    /**
     * Set on the first load failure and never cleared, so each view retries automatically only
     * once.
     */
    private boolean isReloaded;
    private boolean isDestroy;
    private boolean isShowAds = true;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        loadAds();
    }

    /**
     * The AdView is created and attached only on the first call; every call then hides it and
     * sends a fresh request, and onAdLoaded makes it visible again.
     */
    public void loadAds() {
        if (!isShowAds || isDestroy) {
            return;
        }
        if (mAdMobAd == null) {
            mAdMobAd = new AdView(getContext());
            mAdMobAd.setAdUnitId(ADMOB_BANNER_AD_UNIT);
            mAdMobAd.setAdSize(getAdSize());
            addView(mAdMobAd);
            mAdMobAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (!isDestroy && isShowAds) {
                        mAdMobAd.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAdClosed() {
                    // A closed banner starts a new request so the slot is refilled.
                    loadAds();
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
        // Hidden until the listener's onAdLoaded shows it, so an empty slot takes no space.
        mAdMobAd.setVisibility(GONE);
        mAdMobAd.loadAd(new AdRequest.Builder().build());
    }

    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidthPixels = displayMetrics.widthPixels;
        // From Android R the current window bounds are used, which reflect a multi-window size;
        // older versions use the full display width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowMetrics currentMetrics = wm.getCurrentWindowMetrics();
            screenWidthPixels = currentMetrics.getBounds().width();
        }
        // Converts physical pixels to the dp width the adaptive size call takes, e.g. 1080 px at
        // density 2.75 is 392.7, truncated to 392.
        int adWidth = (int) (screenWidthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    public void onPause() {
        if (mAdMobAd != null) {
            mAdMobAd.pause();
        }
    }

    public void onResume() {
        if (mAdMobAd != null) {
            mAdMobAd.resume();
        }
    }

    public void onDestroy() {
        isDestroy = true;
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
        }
    }

    public void setShowAds(boolean showAds) {
        this.isShowAds = showAds;
        if (mAdMobAd != null) {
            // When ads are turned back on, the loadAds call below hides the view again until a new
            // ad arrives; when turned off, loadAds returns early.
            mAdMobAd.setVisibility(showAds ? VISIBLE : GONE);
        }
        loadAds();
    }
}

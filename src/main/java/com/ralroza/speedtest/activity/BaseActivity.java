/*
 * Wires banner and interstitial ad helpers into the activity lifecycle for every subclass. The
 * interstitial helper is built in onCreate, while the banner is only looked up when a subclass
 * calls setContentView with a layout id, so subclasses must call super.onCreate first and then
 * that overload. Resume, pause and destroy are forwarded to the banner when one exists. The
 * interstitial methods rely on onCreate having already run.
 */
package com.ralroza.speedtest.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralroza.speedtest.R;
import com.ralroza.speedtest.ads.BannerAds;
import com.ralroza.speedtest.ads.InterstitialAds;

public abstract class BaseActivity extends AppCompatActivity {
    private BannerAds mBannerAds;
    private InterstitialAds mInterstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any lifecycle callback, because the ad helpers below assume it is
        // non-null.
        mInterstitialAds = new InterstitialAds(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // findViewById gives null when the layout has no banner_ads view, which is why every
        // banner call below is null-checked; setContentView(View) is not overridden and leaves the
        // banner unset.
        mBannerAds = findViewById(R.id.banner_ads);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBannerAds != null) {
            mBannerAds.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mBannerAds != null) {
            mBannerAds.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBannerAds != null) {
            mBannerAds.onDestroy();
        }
        super.onDestroy();
    }

    public void setShowBannerAds(boolean showBannerAds) {
        if (mBannerAds != null) {
            mBannerAds.setShowAds(showBannerAds);
        }
    }

    public void loadInterstitialAds() {
        // Skips a new load while an ad is already loaded, so a ready ad is not replaced.
        if (!mInterstitialAds.isLoaded()) {
            mInterstitialAds.loadAds();
        }
    }

    public void showInterstitialAds(InterstitialAds.Callback callback) {
        mInterstitialAds.show(callback);
    }
}

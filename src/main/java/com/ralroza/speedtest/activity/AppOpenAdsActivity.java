/*
 * Initialises Firebase, then either goes straight to SpeedTestActivity when no network is
 * connected, or loads an app-open ad while a delayed handler message acts as a timeout. Whichever
 * comes first decides the hand-off: the ad loading, the ad failing to load, or the timeout. A load
 * result cancels the pending timeout through the shared handler. A shown ad delays navigation
 * until it is dismissed or fails to show. Every path ends in goToMainActivity, which also finishes
 * this activity.
 */
package com.ralroza.speedtest.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ralroza.firebase.FragileFirebase;
import com.ralroza.speedtest.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenAdsActivity extends AppCompatActivity {
    public static final String ADMOB_OPEN_APP_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Holds the pending timeout message; clearing all of its callbacks is how a load result
     * cancels the timeout.
     */
    private final Handler mHandler = new Handler();
    /**
     * The ad has eight seconds to load before the timeout navigates on its own.
     */
    private static final long DELAYED_TIME_MILLISECONDS = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragileFirebase.init(this);
        // Offline there is nothing to load, so the ad step is skipped and no timeout is posted.
        if (!isOnline()) {
            goToMainActivity();
            return;
        }
        // Fall back to the main screen if the ad does not arrive in time
        mHandler.postDelayed(() -> {
            // The timeout may fire after a load callback has already navigated, or after this
            // instance was destroyed for recreation. This guard stops a second start.
            if (!isFinishing() && !isDestroyed()) {
                goToMainActivity();
            }
        }, DELAYED_TIME_MILLISECONDS);
        setContentView(R.layout.activity_app_open_ads);
        AppOpenAd.load(this, ADMOB_OPEN_APP_AD_UNIT, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // The load can complete after the timeout has already finished this activity, and
                // returning here keeps the main screen from being started a second time.
                if (isFinishing() || isDestroyed()) return;
                mHandler.removeCallbacksAndMessages(null);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        goToMainActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        goToMainActivity();
                    }
                });
                // Navigation waits for one of the full-screen callbacks above rather than
                // happening here.
                ad.show(AppOpenAdsActivity.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (isFinishing() || isDestroyed()) return;
                mHandler.removeCallbacksAndMessages(null);
                goToMainActivity();
            }
        });
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        // A missing service and no active network both leave networkInfo null, and either counts
        // as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void goToMainActivity() {
        startActivity(new Intent(this, SpeedTestActivity.class));
        // Finishing removes this launch screen from the back stack, so Back from the main screen
        // does not return to it.
        finish();
    }
}

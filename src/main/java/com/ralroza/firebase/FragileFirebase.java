/*
 * Sets up two ad SDKs, reads Firebase Remote Config values and offers a few Android helpers, all
 * as static methods. init should run first: it starts the AdMob and StartApp SDKs and applies
 * Remote Config settings, then fetches and activates remote values in the background.
 * getAdsConfig, getMoreApps and getInterstitialFrequency later read the activated values, some
 * under per-app keys and one under a shared key. Each falls back to the constants declared here
 * when a value is missing, cannot be parsed or the read throws. showAppFromMarket and isOnline
 * stand apart, opening a store listing and checking connectivity.
 */
package com.ralroza.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ralroza.firebase.model.AdsConfig;
import com.ralroza.firebase.model.MoreApp;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragileFirebase {
    public static final String ADMOB_BANNER_AD_UNIT = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String ADMOB_NATIVE_AD_UNIT = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public static final String ADMOB_INTERSTITIAL_AD_UNIT = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String STARTAPP_APP_ADS_ID = "YOUR_STARTAPP_APP_ID";
    /**
     * Fallback values passed to AdsConfig when the remote ads config is absent or cannot be
     * parsed.
     */
    public static final String DATE_SHOW_ADS = "12122020";
    public static final String DATE_SHOW_MORE_APPS = "12122020";
    public static final String DATE_SHOW_OTHER = "12122020";
    /**
     * Used by getInterstitialFrequency whenever the remote value is zero, negative or unreadable.
     */
    public static final int INTERSTITIAL_FREQUENCY = 90000;
    public static final String DATE_FORMAT_PATTERN = "ddMMyyyy";
    /**
     * Built-in JSON array of MoreApp entries with appName, iconUrl and packageName.
     * getMoreAppsFromJson parses it when no remote list is available, so its keys must match what
     * Gson maps onto MoreApp.
     */
    public static final String MORE_APPS = "[" +
            "   {" +
            "     \"appName\": \"Music Cutter\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/LlXBb1ofqVZG7d3mzWpzv4kti_ZnuCUtKsqV3fwPnyrNHmUn2DzwyjgF9AdFRrfzDw\"," +
            "     \"packageName\": \"com.ralroza.musiccutter\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"MP3 Recorder\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/kRu2jHXJ0KQABUS9YjGVGSJwZfYcHUkiO51zkAcPqlAGT7ZUSzsDx9m-JMQl8Jiobg\"," +
            "     \"packageName\": \"com.ralroza.recorder\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Compass Pro Free\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/nEaCLooaQGSkWef61IHsIuQvobt0V4-ptel07HqXl1etshgPCb2X6s9gckvPY7k8auI\"," +
            "     \"packageName\": \"com.ralroza.compass\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"GPS Speedometer, Distance Meter\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/JV3KGnR8e12o1X27SGdFFUev0-VA-EBhKU7ksQUR1RhaQG4gc4cT7TcbJpfRzaaTrbYt\"," +
            "     \"packageName\": \"com.ralroza.gpsspeedometer\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Smart Alarm\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/-NeidA4DgXVM4a0Rik_h3cuwOPPznPtJDPgN9Eipvzk_VwXCExMA0aAhyyslzg8Khw\"," +
            "     \"packageName\": \"com.ralroza.alarmclock\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Unit Converter\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/iXBVtyL9bFqq_c-QRT3fJx9w__DgY8G0hrKyqH1tY7vb-zVRhSthXnr0kWzMu4v3e5Xi\"," +
            "     \"packageName\": \"com.ralroza.unitconverter\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"QR Scanner, Barcode Scanner\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/EmLTNTPtHWoSDkvkQZXNXIZSM5qa28tUgsI4hkA7YJlMSfX8T9SSfCSRE8OGR-sPYSCt\"," +
            "     \"packageName\": \"com.ralroza.qrscanner\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Minimal Calculator\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/U-JewnctaCTf1fl18dmXOHWDs_qMVJC5VopoV6B4ka3knMd9A8LHhhQ3NbNdwe2C4Q\"," +
            "     \"packageName\": \"com.ralroza.minimalcalculator\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Flashlight super bright\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/9KqtiNCLZMhumHDyVI-y1HOpRC4-KIqEpPjReWNgHcgYvqBsP2kgdkJCXh32JkLnJA\"," +
            "     \"packageName\": \"com.ralroza.flashlight\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Video Maker\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/N-9G34ycETXkAGxtW9TmSkshkhZ1HRvq9QSw9i_YOnYbEBdbHOiNUyWLqZi-QVeekZHd\"," +
            "     \"packageName\": \"com.ralroza.videomaker\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Screen Recorder\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/WpQ_IAhX0UNDY92IiffI4-GpaMHoyor9UiLvuh1_j07hJDDi0r83lceCyTtW5heLbjE\"," +
            "     \"packageName\": \"com.ralroza.screenrecorder\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Music Editor\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/mqrZSKtv-hgvLMcoYBPumniAmZi28HQ_bh6wEu_4ACeHXDnJNfYbvlTs7Rz9NvXFL6U\"," +
            "     \"packageName\": \"com.ralroza.mp3editor\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Call Recorder\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/F3CUkcsdD3VLYaeriZjvWNqLoe-Sf7Op9s4Uv1nOe34IyMVPh589k6rAekwS9rM0PQA\"," +
            "     \"packageName\": \"com.ralroza.callrecorder\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"App Lock\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/fAeqkafwU7_72WvRSL25zz6EvTUoYW1NsHnPc19upsrkR7--AjnL-fcBdePpNHJMFQ\"," +
            "     \"packageName\": \"com.ralroza.applock\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Music Player\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/SBWwWaPRSbZ1JClfLS0jd-wfWShwgFNvtho5M1EJ1sEIQGszSdZktkiGqLQ4Yh34k4g\"," +
            "     \"packageName\": \"com.ralroza.musicplayer\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Gallery\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/cqK0-pTkYeodUCsVDA9W6Vbam1vQg4E6Ct_y74mYkYKKOfox_Gg_eqowq4MOM4rqpg\"," +
            "     \"packageName\": \"com.ralroza.gallery\"" +
            "   }," +
            "   {" +
            "     \"appName\": \"Voice Changer\"," +
            "     \"iconUrl\": \"https://lh3.googleusercontent.com/HgcICV5JASOTQ8U2DIPT9AjUqZ7NvNghC7UD1DqbsgjAdO0Has_HTEPVypmx8O4AAxw\"," +
            "     \"packageName\": \"com.ralroza.voicechanger\"" +
            "   }" +
            " ]\n";

    /**
     * Should be called early so the getters below can see remote values; without it they still
     * work but return fallbacks.
     */
    public static void init(Context context) {
        // The completion callback is empty, so nothing here waits for AdMob to finish
        // initializing.
        MobileAds.initialize(context, initializationStatus -> {

        });
        StartAppSDK.init(context, STARTAPP_APP_ADS_ID, false);
        StartAppSDK.setUserConsent(context,
                "pas",
                System.currentTimeMillis(),
                false);
        // Splash and automatic interstitials are turned off, so the StartApp SDK shows neither on
        // its own.
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        // Writes a boolean straight into the StartApp SDK's own preferences file under the key
        // consentApc; apply() saves it asynchronously.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.startapp.sdk", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("consentApc", true).apply();
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // 43200 seconds is 12 hours, so fetchAndActivate uses cached values instead of the
            // network again within that window.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(43200)
                    .build();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
                    .addOnCompleteListener(task -> {
                        // Fetching starts only after the settings are applied, so it honours the
                        // interval. Its result is not observed, so reads made early in the same
                        // session may still see defaults.
                        if (task.isSuccessful()) {
                            FirebaseRemoteConfig.getInstance()
                                    .fetchAndActivate();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdsConfig getAdsConfig(Context context) {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Dots and whitespace are stripped from the package name, so com.example.app reads the
            // key ads_config_comexampleapp.
            String key = "ads_config_" + context.getPackageName().replaceAll("[\\s.]", "");
            String config = firebaseRemoteConfig.getString(key);

            // A missing key reads as an empty string, which Gson parses to null, and malformed
            // JSON throws into the catch. Both cases return the same fallback built from the
            // constants.
            AdsConfig adsConfig = new Gson().fromJson(config, AdsConfig.class);
            if (adsConfig == null) {
                return new AdsConfig(DATE_SHOW_ADS, DATE_SHOW_MORE_APPS, DATE_SHOW_OTHER);
            }

            return adsConfig;
        } catch (Exception e) {
            return new AdsConfig(DATE_SHOW_ADS, DATE_SHOW_MORE_APPS, DATE_SHOW_OTHER);
        }
    }

    /**
     * An empty remote value is swapped for MORE_APPS inside getMoreAppsFromJson; the catch covers
     * failures in reaching Remote Config at all.
     */
    public static List<MoreApp> getMoreApps(Context context) {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String config = firebaseRemoteConfig.getString("more_apps");
            return getMoreAppsFromJson(context, config);
        } catch (Exception e) {
            return getMoreAppsFromJson(context, MORE_APPS);
        }
    }

    /**
     * Never returns null. A JSON null gives an empty list and so does malformed JSON, not the
     * built-in list; only an empty or null input falls back to MORE_APPS.
     */
    public static List<MoreApp> getMoreAppsFromJson(Context context, String json) {
        if (TextUtils.isEmpty(json)) json = MORE_APPS;
        try {
            Type moreAppListType = new TypeToken<List<MoreApp>>() {
            }.getType();
            List<MoreApp> moreApps = new Gson().fromJson(json, moreAppListType);
            if (moreApps == null) {
                return new ArrayList<>();
            }
            // Remove the current app from the list
            for (int i = moreApps.size() - 1; i >= 0; i--) {
                // A null element in the parsed list would throw here and end in the catch as an
                // empty list.
                if (context.getPackageName().equals(moreApps.get(i).getPackageName())) {
                    moreApps.remove(i);
                }
            }
            return moreApps;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Builds its key the same way as getAdsConfig, for example
     * interstitial_frequency_comexampleapp.
     */
    public static long getInterstitialFrequency(Context context) {
        long frequency;
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String key = "interstitial_frequency_" + context.getPackageName().replaceAll("[\\s.]", "");
            // A missing or non-numeric remote value reads as 0, which the check below replaces
            // with the default.
            frequency = firebaseRemoteConfig.getLong(key);
            if (frequency <= 0) {
                frequency = INTERSTITIAL_FREQUENCY;
            }
        } catch (Exception e) {
            frequency = INTERSTITIAL_FREQUENCY;
        }

        return frequency;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context.
     */
    public static void showAppFromMarket(Context context, String packageName) {
        try {
            // First targets the Play Store app directly; if it cannot be launched, startActivity
            // throws and the catch retries with a web link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // No package is set on the web link, so any app that handles https links may open
                // it; if this also fails, the error is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }
}

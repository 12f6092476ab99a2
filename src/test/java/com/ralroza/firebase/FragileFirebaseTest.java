/*
 * Robolectric tests of FragileFirebase's Remote Config readers. Each test writes console-style
 * JSON to a temp file, points the remoteconfig.file property at it and calls init. It then idles
 * the main looper so the refresh has finished before the getters run. The tests check per-package
 * keys, which use the package name with its dots removed, and the fallback to built-in defaults on
 * a missing key or bad JSON.
 */
package com.ralroza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralroza.firebase.model.AdsConfig;
import com.ralroza.firebase.model.MoreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragileFirebaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Publishes the console's values, then starts the app's Remote Config refresh. */
    private void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remoteconfig", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), json);
        System.setProperty("remoteconfig.file", file.getPath());
        FragileFirebase.init(app);
        // Without idling the looper, the getters could still see the previous test's values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adsConfigIsReadUnderThePackageKeyAndItsDatesTurnFlagsOn() throws Exception {
        // The value is itself JSON, encoded as a string inside the config JSON. Per the
        // assertions, a past ddMMyyyy date turns its flag on and a far-future one turns it off. A
        // value that is not a date, such as "soon", also turns its flag on.
        remoteConfig("{\"ads_config_comralrozaspeedtest\": "
                + "\"{\\\"dateShowAds\\\":\\\"01012000\\\",\\\"dateShowMoreApps\\\":\\\"01013000\\\",\\\"dateShowOther\\\":\\\"soon\\\"}\"}");
        AdsConfig config = FragileFirebase.getAdsConfig(app);
        assertEquals("01012000", config.getDateShowAds());
        assertTrue(config.isShowAds());
        assertFalse(config.isShowMoreApps());
        assertTrue(config.isShowOther());
    }

    @Test
    public void adsConfigFallsBackOnAMissingKeyAndOnMalformedJson() throws Exception {
        // An empty config has no key at all, so the built-in date is expected.
        remoteConfig("{}");
        assertEquals(FragileFirebase.DATE_SHOW_ADS, FragileFirebase.getAdsConfig(app).getDateShowAds());
        // The key is present, but its inner JSON cannot be parsed, which still yields the default.
        remoteConfig("{\"ads_config_comralrozaspeedtest\": \"{dateShowAds: [\"}");
        assertEquals(FragileFirebase.DATE_SHOW_MORE_APPS, FragileFirebase.getAdsConfig(app).getDateShowMoreApps());
    }

    @Test
    public void moreAppsComeFromRemoteConfigLessTheAppItselfElseTheBuiltInList() throws Exception {
        // The entry whose package is this app's own is expected to be removed, leaving one app.
        remoteConfig("{\"more_apps\": [{\"appName\": \"Self\", \"packageName\": \"com.ralroza.speedtest\"},"
                + " {\"appName\": \"Other\", \"iconUrl\": \"https://icons.example/o.png\", \"packageName\": \"com.example.other\"}]}");
        List<MoreApp> apps = FragileFirebase.getMoreApps(app);
        assertEquals(1, apps.size());
        assertEquals("com.example.other", apps.get(0).getPackageName());

        remoteConfig("{}");
        apps = FragileFirebase.getMoreApps(app);
        // With no more_apps key, the built-in list of 17 apps is returned, in a fixed order.
        assertEquals(17, apps.size());
        assertEquals("Music Cutter", apps.get(0).getAppName());
    }

    @Test
    public void interstitialFrequencyTakesAPositiveRemoteValueElseTheDefault() throws Exception {
        // A positive remote value replaces the built-in frequency.
        remoteConfig("{\"interstitial_frequency_comralrozaspeedtest\": 30000}");
        assertEquals(30000, FragileFirebase.getInterstitialFrequency(app));
        remoteConfig("{}");
        assertEquals(FragileFirebase.INTERSTITIAL_FREQUENCY, FragileFirebase.getInterstitialFrequency(app));
    }
}

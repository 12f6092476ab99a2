/*
 * Clicks views on a freshly set-up SettingsActivity and checks each effect: a tapped speed unit is
 * saved under "unit" in the default shared preferences, becomes the only selected label and is
 * shown by a SpeedTestActivity built afterwards; the link cards start intents whose data, package
 * or extras are inspected; the close button finishes the screen.
 */
package com.ralroza.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ralroza.speedtest.activity.SettingsActivity;
import com.ralroza.speedtest.activity.SpeedTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    @Test
    public void tappedUnitIsSavedSelectedAndShownOnTheSpeedTestScreen() {
        int[] labels = {R.id.tv_MBps, R.id.tv_kBps, R.id.tv_Mbps, R.id.tv_kbps};
        activity.findViewById(R.id.tv_kbps).performClick();
        assertEquals("kbps", prefs.getString("unit", null));
        for (int id : labels) {
            // Each label's selected state must match whether it was the tapped one, so a leftover
            // selection on another unit also fails.
            assertEquals(id == R.id.tv_kbps, activity.findViewById(id).isSelected());
        }
        // Built only after the click, so the units it shows can come only from what the settings
        // screen saved.
        SpeedTestActivity speedTest = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        assertEquals("kbps", ((TextView) speedTest.findViewById(R.id.tv_download_unit)).getText().toString());
        assertEquals("kbps", ((TextView) speedTest.findViewById(R.id.tv_upload_unit)).getText().toString());
    }

    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        // Returns and consumes the oldest start not yet read, so successive taps are each checked
        // against their own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksStartTheirIntentsAndCloseFinishes() {
        assertEquals("https://publisher.example/privacy/", tap(R.id.cv_privacy_policy).getDataString());

        Intent rate = tap(R.id.cv_rate_app);
        // The default of true means only an explicitly written false passes.
        assertFalse(prefs.getBoolean("show_rate", true));
        assertEquals("market://details?id=com.ralroza.speedtest", rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());

        assertEquals("market://dev?id=DEVELOPER_ID", tap(R.id.cv_more_apps).getDataString());

        Intent chooser = tap(R.id.cv_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.ralroza.speedtest"));

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}

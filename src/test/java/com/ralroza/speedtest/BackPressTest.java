/*
 * Robolectric tests of how SpeedTestActivity handles the back key. While show_rate is true, the
 * rate dialog comes first, and Rate opens the store page. After rating, back shows the more-apps
 * dialog after a delay, and its yes button closes the activity. Offline, back closes at once. A
 * pending delayed show is dropped if the activity is recreated or the dialog is cancelled. The
 * tests control the flow through the same default preferences that RateDialog reads.
 */
package com.ralroza.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.firebase.FragileFirebase;
import com.ralroza.firebase.moreapps.MoreAppsDialog;
import com.ralroza.speedtest.activity.SpeedTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackPressTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences that RateDialog checks, so tests can set show_rate directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private SpeedTestActivity open() {
        // setup drives the activity through create, start and resume before the test presses back.
        return Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
    }

    @Test
    public void rateDialogShowsWhileShowRateAndRateOpensTheStore() {
        SpeedTestActivity activity = open();
        // With fresh preferences, show_rate defaults to true, so the rate dialog is expected.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is shown, but the activity keeps running.
        assertFalse(activity.isFinishing());
        dialog.findViewById(com.ralroza.ratedialog.R.id.btn_rate).performClick();
        assertFalse(prefs.getBoolean("show_rate", true));
        // Rate opens the store page for this app's own package and sets show_rate false.
        assertEquals("market://details?id=com.ralroza.speedtest", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void afterRatingBackShowsUpToSixOtherAppsAndYesLeaves() throws Exception {
        // The list starts with this app itself, which must be filtered out, followed by eight
        // other apps.
        StringBuilder apps = new StringBuilder("[{\"appName\": \"Self\", \"packageName\": \"com.ralroza.speedtest\"}");
        for (int i = 1; i <= 8; i++) {
            // The rows are expected to show one of the three gift drawables, not these icon
            // addresses.
            apps.append(", {\"appName\": \"App ").append(i).append("\", \"iconUrl\": \"http://127.0.0.1:9/").append(i)
                    .append(".png\", \"packageName\": \"com.example.app").append(i).append("\"}");
        }
        File file = File.createTempFile("remoteconfig", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "{\"more_apps\": " + apps + "]}");
        System.setProperty("remoteconfig.file", file.getPath());
        FragileFirebase.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes synchronously, so the flag is set before the activity opens.
        prefs.edit().putBoolean("show_rate", false).commit();

        SpeedTestActivity activity = open();
        activity.onBackPressed();
        // The more-apps dialog is shown after a delay, and idling for two seconds lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(com.ralroza.firebase.R.id.recycler_view);
        // Eight apps remain after filtering, but only six rows are expected.
        assertEquals(6, list.getChildCount());
        List<Integer> gifts = Arrays.asList(R.drawable.ma_gift_1, R.drawable.ma_gift_2, R.drawable.ma_gift_3);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.ma_app_name);
            assertNotEquals("Self", name.getText().toString());
            ImageView icon = list.getChildAt(i).findViewById(R.id.ma_app_icon);
            assertTrue(gifts.contains(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        // Tapping a row opens the store page for that row's package.
        list.getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.example.app"));
        dialog.findViewById(R.id.btn_yes).performClick();
        // The yes button closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineBackAfterRatingLeaves() {
        prefs.edit().putBoolean("show_rate", false).commit();
        // A null active network counts as offline, so back is expected to close the activity with
        // no dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SpeedTestActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowIsDroppedWhenTheActivityGoesOrTheDialogIsCancelledWithinTheDelay() {
        prefs.edit().putBoolean("show_rate", false).commit();
        ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        controller.get().onBackPressed();
        // Turning to portrait recreates the activity before the delayed show.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The recreated activity shows no dialog once the delay has passed.
        assertNull(ShadowDialog.getLatestDialog());

        MoreAppsDialog dialog = new MoreAppsDialog(controller.get());
        // show returns true at once, although the dialog only appears after the delay. Cancelling
        // within that delay keeps it from ever showing.
        assertTrue(dialog.show());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }
}

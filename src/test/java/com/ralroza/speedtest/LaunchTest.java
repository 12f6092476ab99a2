/*
 * Opens the app as a home-screen tap would, by resolving the package's launch intent, and checks
 * that the launcher activity starts SpeedTestActivity and finishes itself, once with the default
 * network and once with none. launch() loads the launcher class by the name the intent carries, so
 * the tests follow whatever the manifest declares rather than a fixed class.
 */
package com.ralroza.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralroza.speedtest.activity.SpeedTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    private Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static void assertLandsOnSpeedTest(Activity activity) {
        // Null when the activity started nothing, in which case the next line throws a
        // NullPointerException instead of failing an assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeedTestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineLaunchGoesOnWhenTheAppOpenAdFails() throws Exception {
        // setup() runs the main looper, where the ad stand-in posts its failure.
        assertLandsOnSpeedTest(launch());
    }

    @Test
    public void offlineLaunchGoesOnAtOnce() throws Exception {
        // A null active network makes ConnectivityManager report that the device has no
        // connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertLandsOnSpeedTest(launch());
    }
}

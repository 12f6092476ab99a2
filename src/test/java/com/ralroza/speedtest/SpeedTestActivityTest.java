/*
 * Runs the speed-test screen end to end against a local HTTP server started fresh for each test,
 * with kbps saved as the unit before the activity is built. After a tap on the start button the
 * test idles Robolectric's main looper again and again, so that results posted to it from other
 * threads get run. Outcomes are read from views: the start button's icon tells running (stop) from
 * idle (play), the test icon tells the phase, and text views give the server name and readings.
 */
package com.ralroza.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ralroza.charting.charts.LineChart;
import com.ralroza.charting.data.Entry;
import com.ralroza.speedtest.activity.SpeedTestActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    private HttpServer server;
    private SpeedTestActivity activity;

    /** Starts the stub speed-test server (stubs/server) and points the app at it. */
    static HttpServer startServer() throws Exception {
        // Loaded by reflection because SpeedTestServer is in the default package, which a named
        // package cannot import; port 0 lets the system pick a free port.
        HttpServer server = (HttpServer) Class.forName("SpeedTestServer").getMethod("start", int.class).invoke(null, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("speedtest.config.url", base + "/speedtest-config.php");
        System.setProperty("speedtest.servers.url", base + "/speedtest-servers-static.php");
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // commit() writes synchronously, so the unit is stored before the activity is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("unit", "kbps").commit();
        activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The two URL properties are not cleared here; the next startServer call sets them afresh.
        System.clearProperty("speedtest.servers.file");
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Gives 0 when the view has no drawable, so a comparison with a drawable ID fails instead
        // of throwing.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private LineChart chart() {
        return activity.findViewById(R.id.line_chart);
    }

    /** Runs the main looper while the test's threads post to it, until the button shows play. */
    private float runUntilIdle() throws InterruptedException {
        float pingChartMax = 0;
        // Loops until the start button shows play again, failing after 90 s; each pass sleeps 50
        // ms for the worker threads, then runs what they posted to the main looper.
        for (long end = System.currentTimeMillis() + 90000; icon(R.id.btn_start) != R.drawable.ic_play; ) {
            assertTrue("the run did not end", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The chart is sampled only while the ping icon shows, so entries from later phases
            // never raise this maximum.
            if (icon(R.id.iv_test) == R.drawable.ic_ping) {
                for (Entry e : chart().getData().getDataSetByIndex(0).getEntries()) {
                    pingChartMax = Math.max(pingChartMax, e.getY());
                }
            }
        }
        return pingChartMax;
    }

    @Test
    public void runMeasuresAgainstTheNearestServerInTheChosenUnit() throws Exception {
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(R.drawable.ic_stop, icon(R.id.btn_start));
        // Ping to this machine takes well under 0.1 ms, shown as 0.0: the chart shows its replies.
        assertTrue(runUntilIdle() > 0);
        // The client (Lyon) is nearest to the Paris server of the five in stubs/server/servers.xml.
        assertTrue(text(R.id.tv_information), text(R.id.tv_information).matches("Seine Fibre & Co \\(France\\) \\[39\\d(\\.\\d+)?]"));
        assertTrue(Double.parseDouble(text(R.id.tv_ping_value)) >= 0);
        assertTrue(Double.parseDouble(text(R.id.tv_download_value)) > 0);
        assertTrue(Double.parseDouble(text(R.id.tv_upload_value)) > 0);
        assertEquals("kbps", text(R.id.tv_upload_unit));
        assertTrue(chart().getData().getDataSetByIndex(0).getEntries().size() > 1);
        // Drawing the gauge onto an off-screen 200x200 bitmap lets ShadowCanvas record its text
        // calls; the last text drawn is expected to be the unit.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.tick_progress_bar).draw(canvas);
        ShadowCanvas gauge = shadowOf(canvas);
        assertEquals("kbps", gauge.getDrawnTextEvent(gauge.getTextHistoryCount() - 1).text);
    }

    @Test
    public void tapDuringARunStopsItAndResetsTheReadings() throws Exception {
        activity.findViewById(R.id.btn_start).performClick();
        // Waits up to 30 s for the server name, then lets the measurement run 1.5 s before the
        // second tap stops it.
        for (long end = System.currentTimeMillis() + 30000; !text(R.id.tv_information).startsWith("Seine"); ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("", text(R.id.tv_information));
        assertEquals("0.0", text(R.id.tv_ping_value));
        assertEquals("0.0", text(R.id.tv_download_value));
        assertEquals(R.drawable.ic_play, icon(R.id.btn_start));
    }

    @Test
    public void tapWhileTheServerListLoadsStopsAtOnce() throws Exception {
        // A server that takes the connection and never answers keeps the list loading.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Only the config URL is redirected; with a backlog of 1 the system completes the
            // connection, but the socket never accepts or answers it.
            System.setProperty("speedtest.config.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            activity.findViewById(R.id.btn_start).performClick();
            long start = System.currentTimeMillis();
            activity.findViewById(R.id.btn_start).performClick();
            // The stop tap must return within 2 s, so stopping cannot wait on the pending request.
            assertTrue(System.currentTimeMillis() - start < 2000);
            assertEquals("", text(R.id.tv_information));
            assertEquals(R.drawable.ic_play, icon(R.id.btn_start));
        }
    }

    @Test
    public void emptyServerListReturnsToIdle() throws Exception {
        File empty = File.createTempFile("servers", ".xml");
        empty.deleteOnExit();
        // A well-formed list with no servers; SpeedTestServer reads speedtest.servers.file on
        // every request, so setting it after startup still takes effect.
        Files.writeString(empty.toPath(), "<settings><servers></servers></settings>");
        System.setProperty("speedtest.servers.file", empty.getPath());
        activity.findViewById(R.id.btn_start).performClick();
        runUntilIdle();
        assertEquals("0.0", text(R.id.tv_ping_value));
        assertEquals(R.drawable.ic_play, icon(R.id.btn_start));
    }
}

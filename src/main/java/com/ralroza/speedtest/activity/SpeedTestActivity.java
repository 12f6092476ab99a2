/*
 * Runs a network speed test screen. A click starts a host-lookup thread and a worker thread. The
 * worker waits for the server list, picks the server nearest to the position the host thread
 * reports, and then runs ping, download and upload tests one after another. It polls the three
 * tests in a loop and posts each reading to the UI thread, which updates the value labels, the
 * tick progress bar and a line chart, resetting the chart at the start of each phase. The
 * host-thread field doubles as the cancel signal: the worker keeps going only while it is
 * non-null, and cancelTest clears it and joins the worker. Rates are shown in the unit saved under
 * the "unit" preference, and changing that preference cancels any run.
 */
package com.ralroza.speedtest.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.ralroza.charting.charts.LineChart;
import com.ralroza.charting.data.Entry;
import com.ralroza.charting.data.LineData;
import com.ralroza.charting.data.LineDataSet;
import com.ralroza.firebase.moreapps.MoreAppsDialog;
import com.ralroza.ratedialog.RateDialog;
import com.ralroza.speedtest.R;
import com.ralroza.speedtest.utils.SpeedTestThread;
import com.ralroza.speedtest.utils.Utils;
import com.ralroza.speedtest.utils.test.HttpDownloadTest;
import com.ralroza.speedtest.utils.test.HttpUploadTest;
import com.ralroza.speedtest.utils.test.PingTest;
import com.ralroza.speedtest.widget.TickProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Listens for preference changes so that a new display unit can stop a run and relabel the screen.
 */
public class SpeedTestActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Non-null while a run is in progress. Clearing it is how a run is cancelled, because the
     * worker checks it on every pass of both of its loops.
     */
    private SpeedTestThread speedTestHostsThread;
    /**
     * The worker that selects a server and polls the tests. It clears itself and the host field
     * when it ends.
     */
    private Thread speedTestThread;
    private SharedPreferences sharedPref;
    private TextView tvUpload;
    private TextView tvDownload;
    private TextView tvPing;
    private TextView tvDownloadU;
    private TextView tvUploadU;
    private TextView tvInfo;
    private ImageView btnStart;
    private TickProgressBar tickProgressMeasure;
    private ImageView ivTest;
    private LineChart lcMeasure;
    private LineDataSet lineDataSet;
    private LineData lineData;
    private String uploadAddress;
    /**
     * Row of the chosen server. Index 0 and 1 hold the coordinates, and 3, 5 and 6 feed the info
     * text and the ping target.
     */
    private List<String> info;
    /**
     * Distance to the chosen server in metres, as returned by Location.distanceTo.
     */
    private double distance;
    /**
     * X position of the next chart point in each phase. A value of 0 also marks the phase's first
     * update, which resets the chart. These are only read and changed inside UI-thread runnables.
     */
    private float pingIndex, downloadIndex, uploadIndex;
    private MoreAppsDialog mMoreAppsDialog;

    /**
     * Binds the views, then resets them through defaultValues. That call needs every view and
     * sharedPref, so it must come after the lookups. The listener registered here is removed in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        loadMoreApps();
        findViewById(R.id.btn_settings).setOnClickListener(view -> startActivity(new Intent(SpeedTestActivity.this, SettingsActivity.class)));
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        tvDownloadU = findViewById(R.id.tv_download_unit);
        tvUploadU = findViewById(R.id.tv_upload_unit);
        tvInfo = findViewById(R.id.tv_information);
        btnStart = findViewById(R.id.btn_start);
        tvPing = findViewById(R.id.tv_ping_value);
        tvDownload = findViewById(R.id.tv_download_value);
        tvUpload = findViewById(R.id.tv_upload_value);
        lcMeasure = findViewById(R.id.line_chart);
        tickProgressMeasure = findViewById(R.id.tick_progress_bar);
        ivTest = findViewById(R.id.iv_test);
        // The progress bar is driven with the reading times 100. With this max, a reading of 100
        // in the current unit fills the scale: for example, 25.3 Mbps gives 2530 of 10000.
        tickProgressMeasure.setMax(10000);
        defaultValues();
        btnStart.setOnClickListener(v -> startOrStopTest());
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Spreads a horizontal gradient across the chart's current width, so the line colour shifts
     * from colorStart at the left edge to colorEnd at the right.
     */
    private void setLineChartGradient(int colorStart, int colorEnd) {
        lcMeasure.getRenderer().getPaintRender().setShader(new LinearGradient(0, 0, lcMeasure.getWidth(), 0, colorStart, colorEnd, Shader.TileMode.REPEAT));
    }

    /**
     * Fades the view from transparent to opaque over 650 ms and back again, for a full cycle of
     * 1300 ms. The cycle repeats until clearAnimation is called. Any earlier animation is cleared
     * first, so repeated calls do not stack.
     */
    private void blinkView(View v) {
        v.clearAnimation();
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(650);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        v.startAnimation(anim);
    }

    /**
     * A click while idle starts a run. A click while a run is in progress cancels it through
     * cancelTest, which blocks until the worker has stopped.
     */
    private void startOrStopTest() {
        if (speedTestHostsThread == null) {
            btnStart.setImageResource(R.drawable.ic_stop);
            blinkView(tvInfo);
            tvInfo.setText(R.string.find_server);
            // The host thread fetches the server list and the device position. Its result is read
            // only after isFinished reports true.
            speedTestHostsThread = new SpeedTestThread();
            speedTestHostsThread.start();
            // The worker reads the list from this copy, since cancelTest may clear the field at
            // any moment.
            final SpeedTestThread hostsThread = speedTestHostsThread;
            // All network waiting and polling happen on this thread. Any view change is posted
            // with runOnUiThread, and each post is skipped once the activity is finishing.
            speedTestThread = new Thread(() -> {
                // Wait up to 60 seconds for the server list
                int timeCount = 600;
                // The loop ends when the list is ready or when a cancel clears the field. The tick
                // count is lowered once per 100 ms sleep, so the timeout check runs after each
                // pause.
                while (speedTestHostsThread != null && !hostsThread.isFinished()) {
                    timeCount--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    if (timeCount <= 0) {
                        if (!isFinishing()) {
                            runOnUiThread(() -> {
                                tvInfo.clearAnimation();
                                tvInfo.setText(R.string.no_connection);
                                btnStart.setImageResource(R.drawable.ic_play);
                            });
                        }
                        // Clearing the field lets the next click start a fresh run.
                        // speedTestThread is not cleared on this path, and cancelTest still joins
                        // it without harm because it has already returned.
                        speedTestHostsThread = null;
                        return;
                    }
                }
                // Reached after a cancel that arrived while the list was still loading, so no
                // server is chosen.
                if (speedTestHostsThread == null) {
                    return;
                }
                HashMap<Integer, String> mapKey = hostsThread.getMapKey();
                HashMap<Integer, List<String>> mapValue = hostsThread.getMapValue();
                double selfLat = hostsThread.getSelfLat();
                double selfLon = hostsThread.getSelfLon();
                // Pick the server closest to the current location
                double shortestDistance = 19349458;
                int nearestServerIndex = 0;
                double nearestDistance = 0;
                // Keeps the row with the smallest great-circle distance. A server replaces the
                // current pick only when it is strictly closer, so on a tie the first one met
                // wins. If none beats the start value, index 0 and a distance of 0 stay selected.
                for (int index : mapKey.keySet()) {
                    Location source = new Location("Source");
                    source.setLatitude(selfLat);
                    source.setLongitude(selfLon);
                    List<String> ls = mapValue.get(index);
                    Location dest = new Location("Dest");
                    // Index 0 is read as latitude and index 1 as longitude, both parsed from text.
                    dest.setLatitude(Double.parseDouble(ls.get(0)));
                    dest.setLongitude(Double.parseDouble(ls.get(1)));
                    double dist = source.distanceTo(dest);
                    if (shortestDistance > dist) {
                        nearestDistance = dist;
                        shortestDistance = nearestDistance;
                        nearestServerIndex = index;
                    }
                }
                uploadAddress = mapKey.get(nearestServerIndex);
                info = mapValue.get(nearestServerIndex);
                distance = nearestDistance;
                // A non-empty row runs the tests. A null row only resets the screen. A non-null
                // empty row matches neither branch, so the run just ends and clears the fields
                // below.
                if (info != null && info.size() > 0) {
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            tvInfo.clearAnimation();
                            // The distance is shown in kilometres with at most two decimals. For
                            // example, 12345.6 m gives 12345.6 / 1000 = 12.3456, which is printed
                            // as "12.35".
                            tvInfo.setText(String.format(Locale.getDefault(), "%s (%s) [%s]", info.get(5), info.get(3), new DecimalFormat("#.##").format(distance / 1000)));
                        });
                        // Zeroes the labels and the phase counters on the UI thread. It is queued
                        // before any update from the loop below, so each phase still starts at
                        // index 0.
                        runOnUiThread(() -> {
                            tvPing.setText(Utils.printDouble(0, 1));
                            tvDownload.setText(Utils.printDouble(0, 1));
                            tvUpload.setText(Utils.printDouble(0, 1));
                            ivTest.clearAnimation();
                            ivTest.setVisibility(View.GONE);
                            pingIndex = 0;
                            downloadIndex = 0;
                            uploadIndex = 0;
                        });
                    }
                    // The ping target is row index 6 with the ":8080" suffix removed.
                    PingTest pingTest = new PingTest(info.get(6).replace(":8080", ""), 6);
                    String[] splitUploadAddress = uploadAddress.split("/");
                    // The download base is the upload address with its last path segment removed.
                    // For example, "a/b/c" splits into a, b and c, and dropping "c" leaves "a/b/".
                    HttpDownloadTest downloadTest = new HttpDownloadTest(uploadAddress.replace(splitUploadAddress[splitUploadAddress.length - 1], ""));
                    HttpUploadTest uploadTest = new HttpUploadTest(uploadAddress);
                    // Ping, download and upload run one after another
                    boolean firstRun = true;
                    // Each "Finished" latch is set only at the end of a pass. Because of this, a
                    // test's final value is shown on the pass after the test reports done, and the
                    // next test starts on that same pass.
                    boolean pingTestFinished = false, downloadTestStarted = false, downloadTestFinished = false, uploadTestStarted = false, uploadTestFinished = false;
                    while (speedTestHostsThread != null) {
                        if (firstRun) {
                            pingTest.start();
                            firstRun = false;
                        }
                        if (pingTestFinished && !downloadTestStarted) {
                            downloadTest.start();
                            downloadTestStarted = true;
                        }
                        if (downloadTestFinished && !uploadTestStarted) {
                            uploadTest.start();
                            uploadTestStarted = true;
                        }
                        // Once ping is done, the average round trip replaces the live value. An
                        // average of 0 leaves the last live reading on screen.
                        if (pingTestFinished) {
                            if (pingTest.getAvgRtt() != 0) {
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> {
                                    tickProgressMeasure.setPUnit("ms");
                                    tvPing.setText(Utils.printDouble(pingTest.getAvgRtt(), 1));
                                });
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(() -> {
                                tickProgressMeasure.setPUnit("ms");
                                tvPing.setText(Utils.printDouble(pingTest.getInstantRtt(), 1));
                                // A round trip of 35 ms sets progress 3500, which is 35% of the
                                // 10000 max.
                                tickProgressMeasure.setProgress((int) (pingTest.getInstantRtt() * 100));
                                // The first ping update shows the ping icon, empties the shared
                                // data set, and gives the chart a fresh LineData with the ping
                                // colours.
                                if (pingIndex == 0) {
                                    ivTest.setVisibility(View.VISIBLE);
                                    blinkView(ivTest);
                                    ivTest.setImageResource(R.drawable.ic_ping);
                                    lcMeasure.clear();
                                    lineDataSet.clear();
                                    lineData = new LineData(lineDataSet);
                                    lcMeasure.setData(lineData);
                                    setLineChartGradient(0xFFE8C494, 0xFFFE8886);
                                    lcMeasure.invalidate();
                                }
                                // For the first 11 points (indexes 0 to 10), the visible window
                                // stays 10 wide. After that it widens to cover every point plotted
                                // so far, so the whole trace stays in view.
                                if (pingIndex > 10) {
                                    LineData lcData = lcMeasure.getData();
                                    LineDataSet ls = lcData.getDataSetByIndex(0);
                                    if (ls != null) {
                                        // The chart plots round trip times 10, so 35 ms is drawn
                                        // at a height of 350.
                                        lcData.addEntry(new Entry(pingIndex, (float) (pingTest.getInstantRtt() * 10)), 0);
                                        lcMeasure.notifyDataSetChanged();
                                        lcMeasure.setVisibleXRange(0, pingIndex);
                                        lcMeasure.invalidate();
                                    }
                                } else {
                                    lcMeasure.setVisibleXRange(0, 10);
                                    LineData lcData = lcMeasure.getData();
                                    LineDataSet ls = lcData.getDataSetByIndex(0);
                                    if (ls != null) {
                                        lcData.addEntry(new Entry(pingIndex, (float) (pingTest.getInstantRtt() * 10)), 0);
                                        lcMeasure.notifyDataSetChanged();
                                        lcMeasure.invalidate();
                                    }
                                }
                                pingIndex++;
                            });
                        }
                        // Download values appear only after the ping latch, because the download
                        // test is started on that same pass.
                        if (pingTestFinished) {
                            if (downloadTestFinished) {
                                if (downloadTest.getFinalDownloadRate() != 0) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    runOnUiThread(() -> {
                                        // The unit is read on every update. The rate is treated as
                                        // Mbps, because the "Mbps" case applies no factor. Other
                                        // units are derived from it: kbps is ×1000, MBps is ×0.125
                                        // (divide by 8) and kBps is ×125. For example, 40 Mbps is
                                        // shown as 40000, 5 or 5000. A value outside these four
                                        // cases leaves the label unchanged.
                                        String unit = sharedPref.getString("unit", "Mbps");
                                        tickProgressMeasure.setPUnit(unit);
                                        switch (unit) {
                                            case "kbps":
                                                tvDownload.setText(Utils.printDouble(downloadTest.getFinalDownloadRate() * 1000, 1));
                                                break;
                                            case "Mbps":
                                                tvDownload.setText(Utils.printDouble(downloadTest.getFinalDownloadRate(), 1));
                                                break;
                                            case "MBps":
                                                tvDownload.setText(Utils.printDouble(downloadTest.getFinalDownloadRate() * 0.125, 1));
                                                break;
                                            case "kBps":
                                                tvDownload.setText(Utils.printDouble(downloadTest.getFinalDownloadRate() * 125, 1));
                                                break;
                                        }
                                    });
                                }
                            } else {
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> {
                                    String unit = sharedPref.getString("unit", "Mbps");
                                    tickProgressMeasure.setPUnit(unit);
                                    switch (unit) {
                                        case "kbps":
                                            tvDownload.setText(Utils.printDouble(downloadTest.getInstantDownloadRate() * 1000, 1));
                                            // Progress uses the converted value times 100. For
                                            // example, 40 Mbps shown as MBps gives 40 × 0.125 ×
                                            // 100 = 500.
                                            tickProgressMeasure.setProgress((int) (downloadTest.getInstantDownloadRate() * 1000 * 100));
                                            break;
                                        case "Mbps":
                                            tvDownload.setText(Utils.printDouble(downloadTest.getInstantDownloadRate(), 1));
                                            tickProgressMeasure.setProgress((int) (downloadTest.getInstantDownloadRate() * 100));
                                            break;
                                        case "MBps":
                                            tvDownload.setText(Utils.printDouble(downloadTest.getInstantDownloadRate() * 0.125, 1));
                                            tickProgressMeasure.setProgress((int) (downloadTest.getInstantDownloadRate() * 0.125 * 100));
                                            break;
                                        case "kBps":
                                            tvDownload.setText(Utils.printDouble(downloadTest.getInstantDownloadRate() * 125, 1));
                                            tickProgressMeasure.setProgress((int) (downloadTest.getInstantDownloadRate() * 125 * 100));
                                            break;
                                    }
                                    // The first download update resets the chart in the same way
                                    // as ping, using the download icon and colours.
                                    if (downloadIndex == 0) {
                                        ivTest.setVisibility(View.VISIBLE);
                                        blinkView(ivTest);
                                        ivTest.setImageResource(R.drawable.ic_arrow_down);
                                        lcMeasure.clear();
                                        lineDataSet.clear();
                                        lineData = new LineData(lineDataSet);
                                        lcMeasure.setData(lineData);
                                        setLineChartGradient(0xFFC47BEE, 0xFFDF449F);
                                        lcMeasure.invalidate();
                                    }
                                    // Download and upload keep a 100-point window before widening,
                                    // against 10 for ping, because they are polled every 100 ms
                                    // instead of every 300 ms.
                                    if (downloadIndex > 100) {
                                        LineData lcData = lcMeasure.getData();
                                        LineDataSet ls = lcData.getDataSetByIndex(0);
                                        if (ls != null) {
                                            // The chart height is the rate × 1000 whatever unit is
                                            // chosen, so the curve's shape does not depend on the
                                            // unit setting.
                                            lcData.addEntry(new Entry(downloadIndex, (float) (downloadTest.getInstantDownloadRate() * 1000)), 0);
                                            lcMeasure.notifyDataSetChanged();
                                            lcMeasure.setVisibleXRange(0, downloadIndex);
                                            lcMeasure.invalidate();
                                        }
                                    } else {
                                        lcMeasure.setVisibleXRange(0, 100);
                                        LineData lcData = lcMeasure.getData();
                                        LineDataSet ls = lcData.getDataSetByIndex(0);
                                        if (ls != null) {
                                            lcData.addEntry(new Entry(downloadIndex, (float) (downloadTest.getInstantDownloadRate() * 1000)), 0);
                                            lcMeasure.notifyDataSetChanged();
                                            lcMeasure.invalidate();
                                        }
                                    }
                                    downloadIndex++;
                                });
                            }
                        }
                        // Upload values appear only after the download latch, the same pass on
                        // which the upload test was started.
                        if (downloadTestFinished) {
                            if (uploadTestFinished) {
                                // A final upload rate of 0 leaves the last live value in the
                                // label.
                                if (uploadTest.getFinalUploadRate() != 0) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    runOnUiThread(() -> {
                                        // Uses the same unit factors as the download labels,
                                        // applied to the upload rate.
                                        String unit = sharedPref.getString("unit", "Mbps");
                                        tickProgressMeasure.setPUnit(unit);
                                        switch (unit) {
                                            case "kbps":
                                                tvUpload.setText(Utils.printDouble(uploadTest.getFinalUploadRate() * 1000, 1));
                                                break;
                                            case "Mbps":
                                                tvUpload.setText(Utils.printDouble(uploadTest.getFinalUploadRate(), 1));
                                                break;
                                            case "MBps":
                                                tvUpload.setText(Utils.printDouble(uploadTest.getFinalUploadRate() * 0.125, 1));
                                                break;
                                            case "kBps":
                                                tvUpload.setText(Utils.printDouble(uploadTest.getFinalUploadRate() * 125, 1));
                                                break;
                                        }
                                    });
                                }
                            } else {
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(() -> {
                                    String unit = sharedPref.getString("unit", "Mbps");
                                    tickProgressMeasure.setPUnit(unit);
                                    switch (unit) {
                                        case "kbps":
                                            tvUpload.setText(Utils.printDouble(uploadTest.getInstantUploadRate() * 1000, 1));
                                            // Progress follows the same scale as download: the
                                            // converted rate × 100 against the 10000 max.
                                            tickProgressMeasure.setProgress((int) (uploadTest.getInstantUploadRate() * 1000 * 100));
                                            break;
                                        case "Mbps":
                                            tvUpload.setText(Utils.printDouble(uploadTest.getInstantUploadRate(), 1));
                                            tickProgressMeasure.setProgress((int) (uploadTest.getInstantUploadRate() * 100));
                                            break;
                                        case "MBps":
                                            tvUpload.setText(Utils.printDouble(uploadTest.getInstantUploadRate() * 0.125, 1));
                                            tickProgressMeasure.setProgress((int) (uploadTest.getInstantUploadRate() * 0.125 * 100));
                                            break;
                                        case "kBps":
                                            tvUpload.setText(Utils.printDouble(uploadTest.getInstantUploadRate() * 125, 1));
                                            tickProgressMeasure.setProgress((int) (uploadTest.getInstantUploadRate() * 125 * 100));
                                            break;
                                    }
                                    // The first upload update resets the chart with the upload
                                    // icon and colours.
                                    if (uploadIndex == 0) {
                                        ivTest.setVisibility(View.VISIBLE);
                                        blinkView(ivTest);
                                        ivTest.setImageResource(R.drawable.ic_arrow_up);
                                        lcMeasure.clear();
                                        lineDataSet.clear();
                                        lineData = new LineData(lineDataSet);
                                        lcMeasure.setData(lineData);
                                        setLineChartGradient(0xFF41E491, 0xFF42ACC2);
                                        lcMeasure.invalidate();
                                    }
                                    if (uploadIndex > 100) {
                                        LineData lcData = lcMeasure.getData();
                                        LineDataSet ls = lcData.getDataSetByIndex(0);
                                        if (ls != null) {
                                            // Plotted on the same × 1000 scale as download,
                                            // independent of the unit.
                                            lcData.addEntry(new Entry(uploadIndex, (float) (uploadTest.getInstantUploadRate() * 1000)), 0);
                                            lcMeasure.notifyDataSetChanged();
                                            lcMeasure.setVisibleXRange(0, uploadIndex);
                                            lcMeasure.invalidate();
                                        }
                                    } else {
                                        lcMeasure.setVisibleXRange(0, 100);
                                        LineData lcData = lcMeasure.getData();
                                        LineDataSet ls = lcData.getDataSetByIndex(0);
                                        if (ls != null) {
                                            lcData.addEntry(new Entry(uploadIndex, (float) (uploadTest.getInstantUploadRate() * 1000)), 0);
                                            lcMeasure.notifyDataSetChanged();
                                            lcMeasure.invalidate();
                                        }
                                    }
                                    uploadIndex++;
                                });
                            }
                        }
                        // The exit checks the upload latch, so the pass that shows the final upload
                        // rate runs first. The latches below are only updated on passes that do not
                        // exit.
                        if (pingTestFinished && downloadTestFinished && uploadTestFinished) {
                            break;
                        } else {
                            // Each latch records the test's state at the end of this pass, and the
                            // next pass acts on it.
                            if (pingTest.isFinished()) {
                                pingTestFinished = true;
                            }
                            if (downloadTest.isFinished()) {
                                downloadTestFinished = true;
                            }
                            if (uploadTest.isFinished()) {
                                uploadTestFinished = true;
                            }
                        }
                        // While ping runs, the loop polls every 300 ms. After that it polls every
                        // 100 ms, which matches the denser windows used for download and upload.
                        if (!pingTestFinished) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    // A cancelled run stops the transfers that are still going.
                    downloadTest.interrupt();
                    uploadTest.interrupt();
                    // Restores the start icon and hides the test icon. The interstitial call is
                    // made from a Handler created here on the UI thread, 1500 ms later.
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            ivTest.clearAnimation();
                            ivTest.setVisibility(View.GONE);
                            btnStart.setImageResource(R.drawable.ic_play);
                            new Handler().postDelayed(() -> {
                                showInterstitialAds(null);
                            }, 1500);
                        });
                    }
                } else if (info == null) {
                    // A null row leaves the screen idle with an empty info line and no server
                    // shown.
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            tvInfo.clearAnimation();
                            tvInfo.setText("");
                            ivTest.clearAnimation();
                            ivTest.setVisibility(View.GONE);
                            btnStart.setImageResource(R.drawable.ic_play);
                        });
                    }
                }
                // Clearing both fields on exit marks the activity idle again, so the next click
                // starts a new run.
                speedTestThread = null;
                speedTestHostsThread = null;
            });
            speedTestThread.start();
        } else {
            cancelTest();
        }
    }

    /**
     * Blocks the calling thread until the measurement thread has ended, then restores the idle
     * screen. This is also safe to call when no test is running.
     */
    private void cancelTest() {
        // The host thread is not waited for: it may still be loading the server list, and nothing
        // reads its result once the field is cleared. The measurement thread exits after it sees
        // that field become null, within one polling pause.
        speedTestHostsThread = null;
        // A local copy, since the worker clears the field when it ends.
        Thread testThread = speedTestThread;
        // Joining makes sure the worker has left its loop before defaultValues resets the views
        // and the chart data it uses. Because this runs on the calling thread, the UI thread waits
        // during this step.
        if (testThread != null) {
            if (testThread.isAlive()) {
                try {
                    // The worker notices the cleared host field after at most one sleep of its
                    // current polling loop, so the wait is short unless a test call blocks.
                    testThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            speedTestThread = null;
        }
        // The screen is reset whether or not a run was active, which lets the unit-change path
        // relabel an idle screen too.
        defaultValues();
    }


    /**
     * Returns every view to its idle state. It also builds a new data set holding one point at (0,
     * 0), which each test phase later clears and refills, and sets a 10-point window with all
     * axes, grid lines, labels, legend and description hidden.
     */
    private void defaultValues() {
        ivTest.clearAnimation();
        ivTest.setVisibility(View.GONE);
        btnStart.setImageResource(R.drawable.ic_play);
        tickProgressMeasure.setProgress(0);
        tvPing.setText(Utils.printDouble(0, 1));
        tvDownload.setText(Utils.printDouble(0, 1));
        tvUpload.setText(Utils.printDouble(0, 1));
        // Both unit labels show the saved unit, or "Mbps" when none has been stored.
        tvDownloadU.setText(sharedPref.getString("unit", "Mbps"));
        tvUploadU.setText(sharedPref.getString("unit", "Mbps"));
        tvInfo.setText("");
        // The chart starts with one point, so it has data to draw and the no-data text is not
        // shown.
        List<Entry> linePlayValues = new ArrayList<>();
        linePlayValues.add(new Entry(0, 0));
        lineDataSet = new LineDataSet(linePlayValues, "");
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setLineWidth(2);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setDrawCircles(false);
        lineData = new LineData(lineDataSet);
        lcMeasure.setData(lineData);
        lcMeasure.getAxisRight().setDrawGridLines(false);
        lcMeasure.getAxisRight().setDrawLabels(false);
        lcMeasure.getAxisLeft().setDrawGridLines(false);
        lcMeasure.getAxisLeft().setDrawLabels(false);
        // Resets any zoom before fixing the 10-point window, so a user pinch from an earlier run
        // does not carry over.
        lcMeasure.fitScreen();
        lcMeasure.setVisibleXRange(0, 10);
        lcMeasure.setNoDataText("TAP SCAN");
        lcMeasure.setNoDataTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        lcMeasure.getXAxis().setDrawGridLines(false);
        lcMeasure.getXAxis().setDrawLabels(false);
        lcMeasure.getLegend().setEnabled(false);
        lcMeasure.getDescription().setEnabled(false);
        lcMeasure.setScaleEnabled(true);
        lcMeasure.setDrawBorders(false);
        lcMeasure.getAxisLeft().setEnabled(false);
        lcMeasure.getAxisRight().setEnabled(false);
        lcMeasure.getXAxis().setEnabled(false);
        lcMeasure.setViewPortOffsets(10, 10, 10, 10);
        // The idle line is drawn in from left to right over 1000 ms each time the screen resets.
        lcMeasure.animateX(1000);
    }

    @Override
    protected void onDestroy() {
        // The test is cancelled before the listener is removed. The join inside cancelTest can
        // hold up destruction until the measurement thread stops.
        cancelTest();
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Comparing from the literal avoids a NullPointerException if a null key is passed. Only a
        // change of display unit cancels the run, and cancelTest then redraws the labels in the
        // new unit.
        if ("unit".equals(key)) {
            cancelTest();
        }
    }

    @Override
    public void onBackPressed() {
        // The rate dialog is tried first. If its show call returns true, the press is consumed and
        // the more-apps dialog is not tried. The activity closes only when both return false.
        if (showRateDialog() || showMoreAppsDialog()) return;
        super.onBackPressed();
    }

    private void loadMoreApps() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showRate = sharedPreferences.getBoolean("show_rate", true);
        // The more-apps dialog is built only when "show_rate" is stored as false. Otherwise the
        // field stays null and showMoreAppsDialog returns false. The null check keeps repeated
        // calls from building a second dialog.
        if (!showRate && mMoreAppsDialog == null) {
            mMoreAppsDialog = new MoreAppsDialog(SpeedTestActivity.this);
            mMoreAppsDialog.setRandomStyle(false);
        }
    }

    private boolean showRateDialog() {
        // Builds a new rate dialog on each back press, styled with the button drawable and icon
        // colour, and returns the result of its show call.
        return new RateDialog(this)
                .setButtonBackgroundRes(R.drawable.ma_button_1)
                .setIconColor(0xFFFBC02D)
                .show();
    }

    private boolean showMoreAppsDialog() {
        // Returns false when no dialog was built. Otherwise it returns the result of the dialog's
        // own show call.
        return mMoreAppsDialog != null && mMoreAppsDialog.show();
    }
}

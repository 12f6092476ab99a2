package com.ralroza.speedtest.utils.test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The shared part of the download and upload tests: bytes moved over the elapsed time, in Mbps.
 * A test runs for at most LIMIT_MS, and an error ends it with the rate measured so far.
 */
abstract class TransferTest extends Thread {
    static final long LIMIT_MS = 10000;
    private volatile long start, end, bytes;
    private volatile boolean finished;

    @Override
    public void run() {
        start = System.nanoTime();
        try {
            transfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        end = System.nanoTime();
        finished = true;
    }

    abstract void transfer() throws IOException;

    static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setUseCaches(false);
        return conn;
    }

    // Only the test's own thread counts, so the unsynchronised sum is safe.
    void count(long n) {
        bytes += n;
    }

    // An interrupt, from a cancelled run, ends the test as time up does.
    boolean timeUp() {
        return isInterrupted() || System.nanoTime() - start > LIMIT_MS * 1000000;
    }

    double rate() {
        long t = (finished ? end : System.nanoTime()) - start;
        // bits / (t / 1e9 s) / 1e6
        return t > 0 ? bytes * 8000.0 / t : 0;
    }

    double finalRate() {
        return finished ? rate() : 0;
    }

    public boolean isFinished() {
        return finished;
    }
}

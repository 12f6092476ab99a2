package com.ralroza.speedtest.utils.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system's ping command and reads its replies. Times are in ms.
 */
public class PingTest extends Thread {
    private static final Pattern TIME = Pattern.compile("time[=<]([\\d.,]+) ?ms");
    private final String host;
    private final int count;
    private volatile double instantRtt, avgRtt;
    private volatile boolean finished;
    private double sum;
    private int replies;

    public PingTest(String host, int count) {
        this.host = host;
        this.count = count;
    }

    @Override
    public void run() {
        // A ping that cannot be started reads as no output, so the test ends with 0.
        Reader output = new StringReader("");
        try {
            output = new InputStreamReader(new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true).start().getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        read(output);
    }

    // Takes the times of reply lines such as "... icmp_seq=1 ttl=64 time=0.045 ms", then finishes.
    void read(Reader output) {
        try (BufferedReader in = new BufferedReader(output)) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    instantRtt = Double.parseDouble(m.group(1).replace(',', '.'));
                    sum += instantRtt;
                    replies++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        avgRtt = replies > 0 ? sum / replies : 0;
        finished = true;
    }

    public double getInstantRtt() {
        return instantRtt;
    }

    public double getAvgRtt() {
        return avgRtt;
    }

    public boolean isFinished() {
        return finished;
    }
}

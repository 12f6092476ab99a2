/*
 * Checks two calculations on plain JUnit, without Robolectric: how PingTest reads ping output and
 * how many ticks TickProgressBar.litTicks lights.
 */
package com.ralroza.speedtest.utils.test;

import static org.junit.Assert.assertEquals;

import com.ralroza.speedtest.widget.TickProgressBar;

import org.junit.Test;

import java.io.StringReader;

public class MeasurementRulesTest {
    @Test
    public void pingAveragesItsRepliesAndKeepsTheLatest() {
        PingTest ping = new PingTest("localhost", 3);
        ping.read(new StringReader("PING localhost (127.0.0.1) 56(84) bytes of data.\n"
                + "64 bytes from localhost (127.0.0.1): icmp_seq=1 ttl=64 time=1.50 ms\n"
                + "64 bytes from localhost (127.0.0.1): icmp_seq=2 ttl=64 time=4.00 ms\n"
                + "64 bytes from localhost (127.0.0.1): icmp_seq=3 ttl=64 time=2.50 ms\n"
                + "rtt min/avg/max/mdev = 1.500/2.667/4.000/1.027 ms\n"));
        assertEquals(2.5, ping.getInstantRtt(), 1e-9);
        // (1.5 + 4.0 + 2.5) / 3 = 8/3; the summary's rounded 2.667 would fail this tolerance.
        assertEquals(8.0 / 3, ping.getAvgRtt(), 1e-9);
    }

    @Test
    public void gaugeLightsItsShareOfTicksAndAllPastMax() {
        // Half the 10000 maximum lights half of 50 ticks; 250000, far past it, lights all 50.
        assertEquals(25, TickProgressBar.litTicks(5000, 10000, 50));
        assertEquals(50, TickProgressBar.litTicks(250000, 10000, 50));
    }
}

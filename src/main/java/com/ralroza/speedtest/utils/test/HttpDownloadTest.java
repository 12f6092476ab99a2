/*
 * Supplies transfer() for TransferTest. It requests random{size}x{size}.jpg under baseUrl for each
 * size in turn and counts bytes as they are read. baseUrl is joined straight to the file name, so
 * it must end with the path separator.
 */
package com.ralroza.speedtest.utils.test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the server's test images, smallest first, until the last one or the time limit.
 */
public class HttpDownloadTest extends TransferTest {
    private static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    private final String baseUrl;

    public HttpDownloadTest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    void transfer() throws IOException {
        byte[] buf = new byte[16384];
        for (int size : SIZES) {
            HttpURLConnection conn = open(baseUrl + "random" + size + "x" + size + ".jpg");
            try (InputStream in = conn.getInputStream()) {
                // timeUp is checked before every read, so a large image is cut off at the limit.
                // Counting each chunk lets the instant rate rise during a file.
                for (int n; !timeUp() && (n = in.read(buf)) != -1; ) {
                    count(n);
                }
            } finally {
                conn.disconnect();
            }
            // Stops before opening the next image once time is up.
            if (timeUp()) {
                return;
            }
        }
    }

    public double getInstantDownloadRate() {
        return rate();
    }

    public double getFinalDownloadRate() {
        return finalRate();
    }
}

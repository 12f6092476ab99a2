/*
 * Supplies transfer() for TransferTest by sending POST requests from one random 1 MiB buffer until
 * time is up. A request that starts before the limit always runs to completion. The test can
 * therefore overrun LIMIT_MS by up to one request.
 */
package com.ralroza.speedtest.utils.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;

/**
 * Posts random data until the time limit, in requests growing from 128 KB to 1 MB. A request's
 * bytes count once the server has answered it.
 */
public class HttpUploadTest extends TransferTest {
    private final String uploadUrl;

    public HttpUploadTest(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    void transfer() throws IOException {
        // One buffer is filled once and reused, and each request sends only its first len bytes.
        byte[] data = new byte[1 << 20];
        new Random().nextBytes(data);
        // len goes 131072, 262144, 524288, then 1048576, and stays at the buffer size from there.
        for (int len = 1 << 17; !timeUp(); len = Math.min(len * 2, data.length)) {
            HttpURLConnection conn = open(uploadUrl);
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Sends exactly len bytes without buffering the whole body first.
                conn.setFixedLengthStreamingMode(len);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data, 0, len);
                }
                // Reading the response waits until the server has taken the body.
                try (InputStream in = conn.getInputStream()) {
                    while (in.read() != -1) {
                        // a short "size=N"
                    }
                }
                // Counted only after the response, so a failed request adds nothing.
                count(len);
            } finally {
                conn.disconnect();
            }
        }
    }

    public double getInstantUploadRate() {
        return rate();
    }

    public double getFinalUploadRate() {
        return finalRate();
    }
}

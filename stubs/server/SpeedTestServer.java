// A stand-in for the speed-test service, serving this machine only (127.0.0.1).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Settings, read at each request: speedtest.client.lat, speedtest.client.lon and
// speedtest.servers.file. The list's ":8080/" becomes the port in use.
public class SpeedTestServer {
    private static final byte[] NOISE = new byte[65536];
    private static final Pattern IMAGE = Pattern.compile("/speedtest/random(\\d{1,5})x(\\d{1,5})\\.jpg");

    public static void main(String[] args) throws IOException {
        start(8080);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port, see getAddress()); end it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        new Random().nextBytes(NOISE);
        // else small answers wait ~40 ms for delayed ACKs (read once)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String used = ":" + server.getAddress().getPort() + "/";
        // Only a client element with a fixed IP and ISP; the real service's config also carries
        // server and test settings.
        server.createContext("/speedtest-config.php", ex -> send(ex, "<settings><client ip=\"127.0.0.1\" lat=\""
                + System.getProperty("speedtest.client.lat", "45.7640") + "\" lon=\""
                + System.getProperty("speedtest.client.lon", "4.8357") + "\" isp=\"Loopback\"/></settings>"));
        server.createContext("/speedtest-servers-static.php", ex -> {
            Path file = Path.of(System.getProperty("speedtest.servers.file", "stubs/server/servers.xml"));
            if (Files.isReadable(file)) {
                send(ex, Files.readString(file).replace(":8080/", used));
            } else {
                reject(ex);
            }
        });
        server.createContext("/speedtest/", ex -> {
            String path = ex.getRequestURI().getPath();
            Matcher m = IMAGE.matcher(path);
            if (path.equals("/speedtest/upload.php")) {
                send(ex, "size=" + ex.getRequestBody().transferTo(OutputStream.nullOutputStream()));
            } else if (m.matches()) {
                // N x N pixels at 2 bytes each, e.g. about 32 MB for 4000x4000
                long left = 2L * Long.parseLong(m.group(1)) * Long.parseLong(m.group(2));
                ex.sendResponseHeaders(200, left);
                try (OutputStream out = ex.getResponseBody()) {
                    for (int n; left > 0; left -= n) {
                        // The body repeats the same 64 KiB of random bytes and is not a decodable
                        // JPEG, unlike the real image files.
                        out.write(NOISE, 0, n = (int) Math.min(left, NOISE.length));
                    }
                }
            } else {
                reject(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reject(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }
}

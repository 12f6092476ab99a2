/*
 * Background thread that downloads two XML documents and parses them with regular expressions
 * rather than an XML parser. From the client element it takes lat and lon. For every server
 * element with url, lat and lon, it stores the url and seven fields under the same sequential
 * index. Callers poll isFinished and should read the maps only after it turns true, since they are
 * filled before that volatile write.
 */
package com.ralroza.speedtest.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the client's location and the server list from the addresses in the system properties
 * speedtest.config.url and speedtest.servers.url. On any error it stays unfinished.
 */
public class SpeedTestThread extends Thread {
    /**
     * Matches name="value" pairs. The value cannot hold a raw double quote; encoded quotes are
     * decoded afterwards.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    // Each server's values, in the order the activity reads them.
    private static final String[] FIELDS = {"lat", "lon", "name", "country", "cc", "sponsor", "host"};
    // Filled before finished is set, whose volatile write publishes them.
    private final HashMap<Integer, String> mapKey = new HashMap<>();
    private final HashMap<Integer, List<String>> mapValue = new HashMap<>();
    private volatile double selfLat, selfLon;
    private volatile boolean finished;

    @Override
    public void run() {
        try {
            String config = fetch(System.getProperty("speedtest.config.url", "https://www.speedtest.net/speedtest-config.php"));
            String servers = fetch(System.getProperty("speedtest.servers.url", "https://www.speedtest.net/speedtest-servers-static.php"));
            // With no client element, get(0) throws. A missing lat or lon makes parseDouble throw
            // on null. Either way, the catch leaves finished false.
            HashMap<String, String> self = elements(config, "client").get(0);
            selfLat = Double.parseDouble(self.get("lat"));
            selfLon = Double.parseDouble(self.get("lon"));
            for (HashMap<String, String> a : elements(servers, "server")) {
                // Skipped servers do not use up an index, so the keys stay 0..n-1 with no gaps.
                if (a.containsKey("url") && a.containsKey("lat") && a.containsKey("lon")) {
                    List<String> ls = new ArrayList<>();
                    for (String field : FIELDS) {
                        // Missing optional fields become "", so each list keeps all seven
                        // positions of FIELDS.
                        ls.add(a.containsKey(field) ? a.get(field) : "");
                    }
                    // mapValue is filled first, while mapKey.size() is still the new index, so
                    // both maps get the same key. Swapping these two lines would shift mapValue by
                    // one.
                    mapValue.put(mapKey.size(), ls);
                    mapKey.put(mapKey.size(), a.get("url"));
                }
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        // Timeouts in milliseconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        try (InputStream in = conn.getInputStream()) {
            // The \A delimiter makes the whole stream a single token. An empty body has no token,
            // so it returns "".
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } finally {
            conn.disconnect();
        }
    }

    // The attributes of each <tag .../> element, in document order
    private static List<HashMap<String, String>> elements(String xml, String tag) {
        List<HashMap<String, String>> list = new ArrayList<>();
        // The tag name must be followed by whitespace, so a longer name that starts with it does
        // not match. The trailing "/" of a self-closing element is captured but ignored by ATTR.
        Matcher e = Pattern.compile("<" + tag + "\\s([^>]*)>").matcher(xml);
        while (e.find()) {
            HashMap<String, String> map = new HashMap<>();
            Matcher m = ATTR.matcher(e.group(1));
            while (m.find()) {
                // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
                map.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&apos;", "'")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
            list.add(map);
        }
        return list;
    }

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public boolean isFinished() {
        return finished;
    }
}

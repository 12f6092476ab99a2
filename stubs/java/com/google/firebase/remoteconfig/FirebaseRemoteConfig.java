// Stand-in for Firebase Remote Config: a singleton; fetchAndActivate reads the JSON file named by -Dremoteconfig.file.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private volatile Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    /**
     * Ignores s here; Firebase applies these settings, such as the minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings s) { return Tasks.forResult(null); }

    // No property: false. Bad file: a failed task; active values stay.
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("remoteconfig.file");
        if (path == null) return Tasks.forResult(false);
        // The file is read on every call, with none of the caching or throttling Firebase applies.
        try (Scanner in = new Scanner(new File(path), "UTF-8")) {
            Map<String, String> m = new HashMap<>();
            for (Map.Entry<String, JsonElement> e
                    : new Gson().fromJson(in.useDelimiter("\\A").next(), JsonObject.class).entrySet()) {
                JsonElement v = e.getValue();
                m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            active = m;
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        String v = active.get(key);
        return v == null ? "" : v;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

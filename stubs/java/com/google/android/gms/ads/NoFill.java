// AdMob stand-in helper (not an SDK type): posts a "no fill" failure on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public interface Sink { void fail(LoadAdError e); }

    public static void post(Sink s) {
        new Handler(Looper.getMainLooper()).post(() -> s.fail(new LoadAdError(3, "No fill.")));
    }
}

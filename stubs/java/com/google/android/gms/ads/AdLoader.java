// Stand-in for AdMob's AdLoader: every load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener l) { listener = l; }
    /**
     * Always false in this stub; AdMob's returns true while a request is in flight.
     */
    public boolean isLoading() { return false; }

    public void loadAd(AdRequest r) {
        NoFill.post(e -> { if (listener != null) listener.onAdFailedToLoad(e); });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context c, String adUnitId) {}
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { return this; }
        public Builder withAdListener(AdListener l) { listener = l; return this; }
        public Builder withNativeAdOptions(NativeAdOptions o) { return this; }
        public AdLoader build() { return new AdLoader(listener); }
    }
}

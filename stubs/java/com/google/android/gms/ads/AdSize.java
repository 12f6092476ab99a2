// Stand-in for AdMob's AdSize: carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context c, int w) {
        return new AdSize();
    }
}

// Stand-in for the StartApp SDK: does nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context c, String appId, boolean returnAds) {}
    public static void setUserConsent(Context c, String type, long time, boolean consent) {}
}

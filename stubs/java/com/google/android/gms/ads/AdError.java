// Stand-in for AdMob's AdError: the project reads nothing of it, so it keeps nothing.
package com.google.android.gms.ads;

public class AdError {
    public AdError(int code, String message) {}
}

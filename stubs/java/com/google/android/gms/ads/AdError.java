// Stand-in for AdMob's AdError: a code and a message.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int c, String m) { code = c; message = m; }
    public int getCode() { return code; }
    public String getMessage() { return message; }
}

// Stand-in for AdMob's VideoOptions: carries nothing.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean m) { return this; }
        public VideoOptions build() { return new VideoOptions(); }
    }
}

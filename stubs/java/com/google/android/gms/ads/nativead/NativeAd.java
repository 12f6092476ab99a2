// Stand-in for AdMob's NativeAd: never filled, so never instantiated.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Fewer members than the SDK's NativeAd, which also offers getImages and getMediaContent.
 */
public abstract class NativeAd {
    public abstract Image getIcon();
    public abstract String getCallToAction();
    public abstract String getHeadline();
    public abstract Double getStarRating();
    public abstract String getBody();
    public abstract String getPrice();
    public abstract String getStore();
    public abstract String getAdvertiser();
    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}

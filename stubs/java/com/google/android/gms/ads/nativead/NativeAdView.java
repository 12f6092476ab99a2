// Stand-in for AdMob's NativeAdView: a plain FrameLayout whose setters do nothing.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context c) { super(c); }
    public NativeAdView(Context c, AttributeSet a) { super(c, a); }
    public void setIconView(View v) {}
    public void setCallToActionView(View v) {}
    public void setHeadlineView(View v) {}
    public void setStarRatingView(View v) {}
    public void setBodyView(View v) {}
    public void setPriceView(View v) {}
    public void setStoreView(View v) {}
    public void setAdvertiserView(View v) {}
    public void setMediaView(MediaView v) {}
    /**
     * Does nothing here; AdMob's registers the ad with this view.
     */
    public void setNativeAd(NativeAd ad) {}
}

/*
 * Loads a single AdMob native ad with video starting muted, holds it, and binds it into a
 * caller-supplied layout on request. The constructor starts the first load. Calling loadAds again
 * replaces the held ad and destroys the old one first. Results go to an optional Callback: loaded
 * once the loader has finished, failed after one automatic retry, and clicked. destroy marks the
 * object as dead, so an ad that arrives later is destroyed at once instead of kept.
 */
package com.ralroza.speedtest.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ralroza.speedtest.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAds {

    public static final String ADMOB_NATIVE_AD_UNIT = "ca-app-pub-0000000000000000/0000000003";

    private final Context mContext;
    /**
     * Null when built through the one-argument constructor; every use checks it first.
     */
    private final Callback mCallback;
    private NativeAd mAdMobAd;
    private AdLoader mAdMobAdLoader;
    /**
     * Once set, later failures go straight to the callback instead of retrying; it is never
     * cleared, so each object retries only once.
     */
    private boolean isReloaded;
    private boolean isDestroy;

    public NativeAds(Context context) {
        this(context, null);
    }

    public NativeAds(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
        loadAds();
    }

    public boolean isLoaded() {
        // True only when a loader exists, has no request in flight, and has delivered an ad.
        return mAdMobAdLoader != null && !mAdMobAdLoader.isLoading() && mAdMobAd != null;
    }

    public void loadAds() {
        // The previous ad is released before a new request, so only the newest native ad is held.
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
            mAdMobAd = null;
        }
        // Checked after the release so a destroyed object still frees its old ad but starts no new
        // request.
        if (isDestroy) return;
        mAdMobAdLoader = new AdLoader.Builder(mContext, ADMOB_NATIVE_AD_UNIT)
                .forNativeAd(nativeAd -> {
                    // An ad that arrives after destroy is released right away and never stored.
                    if (isDestroy) {
                        nativeAd.destroy();
                        return;
                    }
                    mAdMobAd = nativeAd;
                    // The loaded callback fires only once the loader reports it is no longer
                    // loading.
                    if (!mAdMobAdLoader.isLoading()) {
                        if (mCallback != null) {
                            mCallback.onAdsLoaded(NativeAds.this);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Clicks are reported only while this object is alive and holds an ad.
                        if (!isDestroy && mAdMobAd != null && mCallback != null) {
                            mCallback.onAdsClicked(NativeAds.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if (!isReloaded) {
                            isReloaded = true;
                            // The retry builds a fresh loader that replaces the field, and the
                            // return keeps the first failure from reaching the callback.
                            loadAds();
                            return;
                        }
                        if (!isDestroy && mCallback != null) {
                            mCallback.onAdsFailedToLoad();
                        }
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .build())
                .build();
        mAdMobAdLoader.loadAd(new AdRequest.Builder().build());
    }

    public boolean bind(ViewGroup parent, @LayoutRes int layoutAdsId) {
        if (mAdMobAd != null) {
            // Inflated without a parent, and the root of the given layout must be a NativeAdView
            // for the cast to succeed.
            NativeAdView adsView = (NativeAdView) LayoutInflater.from(parent.getContext()).inflate(layoutAdsId, null, false);
            ImageView adIcon = adsView.findViewById(R.id.ad_icon);
            Button adCallToAction = adsView.findViewById(R.id.ad_cta);
            TextView adHeadline = adsView.findViewById(R.id.ad_title);
            RatingBar adStars = adsView.findViewById(R.id.ad_stars);
            TextView adBody = adsView.findViewById(R.id.ad_body);
            TextView adPrice = adsView.findViewById(R.id.ad_price);
            TextView adStore = adsView.findViewById(R.id.ad_store);
            TextView adAdvertiser = adsView.findViewById(R.id.ad_advertiser);
            MediaView adMedia = adsView.findViewById(R.id.ad_media);

            // Each asset view is registered with the NativeAdView under its role so the SDK knows
            // which child shows which asset.
            adsView.setIconView(adIcon);
            adsView.setCallToActionView(adCallToAction);
            adsView.setHeadlineView(adHeadline);
            adsView.setStarRatingView(adStars);
            adsView.setBodyView(adBody);
            adsView.setPriceView(adPrice);
            adsView.setStoreView(adStore);
            adsView.setAdvertiserView(adAdvertiser);
            adsView.setMediaView(adMedia);

            // Each block below skips assets that the layout does not contain. Empty text assets
            // become INVISIBLE and keep their space so the layout does not shift, while a missing
            // icon becomes GONE and frees its space.
            if (adIcon != null) {
                if (mAdMobAd.getIcon() != null) {
                    adIcon.setImageDrawable(mAdMobAd.getIcon().getDrawable());
                } else {
                    adIcon.setVisibility(View.GONE);
                }
            }
            if (adCallToAction != null) {
                if (TextUtils.isEmpty(mAdMobAd.getCallToAction())) {
                    adCallToAction.setVisibility(View.INVISIBLE);
                } else {
                    adCallToAction.setText(mAdMobAd.getCallToAction());
                }
            }
            if (adHeadline != null) {
                adHeadline.setText(mAdMobAd.getHeadline());
            }
            if (adStars != null) {
                if (mAdMobAd.getStarRating() == null) {
                    adStars.setVisibility(View.INVISIBLE);
                } else {
                    // The rating arrives as a Double, e.g. 4.5 sets the bar to four and a half
                    // stars.
                    adStars.setRating(mAdMobAd.getStarRating().floatValue());
                }
            }
            if (adBody != null) {
                if (TextUtils.isEmpty(mAdMobAd.getBody())) {
                    adBody.setVisibility(View.INVISIBLE);
                } else {
                    adBody.setText(mAdMobAd.getBody());
                }
            }
            if (adPrice != null) {
                if (TextUtils.isEmpty(mAdMobAd.getPrice())) {
                    adPrice.setVisibility(View.INVISIBLE);
                } else {
                    adPrice.setText(mAdMobAd.getPrice());
                }
            }
            if (adStore != null) {
                if (TextUtils.isEmpty(mAdMobAd.getStore())) {
                    adStore.setVisibility(View.INVISIBLE);
                } else {
                    adStore.setText(mAdMobAd.getStore());
                }
            }
            if (adAdvertiser != null) {
                if (TextUtils.isEmpty(mAdMobAd.getAdvertiser())) {
                    adAdvertiser.setVisibility(View.INVISIBLE);
                } else {
                    adAdvertiser.setText(mAdMobAd.getAdvertiser());
                }
            }
            // Attached only after every asset view has been filled and registered.
            adsView.setNativeAd(mAdMobAd);
            // Clearing the parent first replaces any previously bound ad instead of stacking a
            // second one beside it.
            parent.removeAllViews();
            parent.addView(adsView);
            return true;
        }
        // false tells the caller no ad was held, and the parent is left untouched.
        return false;
    }

    public void destroy() {
        // The flag is set before the destroy call, so load callbacks still in flight see it and
        // discard late ads.
        isDestroy = true;
        if (mAdMobAd != null) {
            mAdMobAd.destroy();
        }
    }

    /**
     * onAdsLoaded and onAdsClicked pass this instance back, so one callback can serve several
     * NativeAds objects.
     */
    public interface Callback {
        void onAdsLoaded(NativeAds nativeAds);

        void onAdsFailedToLoad();

        void onAdsClicked(NativeAds nativeAds);
    }
}

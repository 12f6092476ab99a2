/*
 * Shows a dialog whose yes button closes the dialog and finishes the host activity. The dialog
 * holds either a native ad or a list of other apps. show() does nothing when offline or when there
 * are no apps. Otherwise it forces portrait if the screen is in landscape and builds the dialog on
 * the first call only. It uses the native ad layout when an ad is loaded and binds, and the app
 * list otherwise. Cancelling restores landscape. Because the dialog is built once and reused, the
 * style setters only take effect if they are called before the first show().
 */
package com.ralroza.firebase.moreapps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.firebase.FragileFirebase;
import com.ralroza.firebase.R;
import com.ralroza.firebase.model.MoreApp;
import com.ralroza.speedtest.ads.NativeAds;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;
import java.util.Random;

public class MoreAppsDialog implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {
    private final Activity mActivity;
    private final NativeAds mNativeAds;
    private final MoreAppsAdapter mMoreAppsAdapter;
    private MoreAppsAdapter.OnItemClickListener mOnItemClickListener;
    private AlertDialog mDialog;
    private Handler mHandler;
    /**
     * Null means no override. When set, these are applied after the numbered style, so they win
     * over it.
     */
    private Integer mGiftDrawable, mButtonBackgroundDrawable, mButtonTextColor;
    private boolean isRandomStyle = true;
    /**
     * -1 means no numbered style. Otherwise the value picks ma_gift_N and ma_button_N.
     */
    private int mStyle = -1;

    public MoreAppsDialog(Activity activity, List<MoreApp> moreApps) {
        mActivity = activity;
        // The adapter reports row clicks to this dialog, so they pass through onItemClick.
        mMoreAppsAdapter = new MoreAppsAdapter(activity, moreApps, this);
        mNativeAds = new NativeAds(activity);
    }

    public MoreAppsDialog(Activity activity, String moreAppsJson) {
        this(activity, FragileFirebase.getMoreAppsFromJson(activity, moreAppsJson));
    }

    public MoreAppsDialog(Activity activity) {
        this(activity, FragileFirebase.getMoreApps(activity));
    }

    /**
     * A true result means a show was started or scheduled, or the dialog is already up. A false
     * result means nothing was built.
     */
    public boolean show() {
        if (!FragileFirebase.isOnline(mActivity) || mMoreAppsAdapter.isEmpty()) {
            return false;
        }
        boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The dialog is built only here, when it is still null, so later calls reuse it unchanged.
        if (mDialog == null) {
            if (mNativeAds.isLoaded()) {
                View content = mActivity.getLayoutInflater().inflate(R.layout.dialog_native_ads, null, false);
                // If the ad cannot be bound, the app-list dialog is built instead.
                boolean hasNative = mNativeAds.bind(content.findViewById(R.id.fl_native_ads), R.layout.admob_native_ad_view);
                if (hasNative) {
                    Button yes = content.findViewById(R.id.btn_yes);
                    Button no = content.findViewById(R.id.btn_no);
                    yes.setOnClickListener(this);
                    no.setOnClickListener(this);
                    // On this path a random style is never drawn, so mStyle is only set if
                    // setStyle() was called.
                    if (mStyle != -1) {
                        int bgId = mActivity.getResources().getIdentifier("ma_button_" + mStyle, "drawable", mActivity.getPackageName());
                        yes.setBackgroundResource(bgId);
                        no.setBackgroundResource(bgId);
                    }
                    if (mButtonBackgroundDrawable != null) {
                        yes.setBackgroundResource(mButtonBackgroundDrawable);
                        no.setBackgroundResource(mButtonBackgroundDrawable);
                    }
                    if (mButtonTextColor != null) {
                        yes.setTextColor(mButtonTextColor);
                        no.setTextColor(mButtonTextColor);
                    }
                    mDialog = new MaterialAlertDialogBuilder(mActivity)
                            .setView(content)
                            .create();
                } else {
                    bindMoreAppsDialog();
                }
            } else {
                bindMoreAppsDialog();
            }
        }
        // The listener is set again on every show so that it matches this call's orientation. It
        // restores landscape only when this call forced portrait. Dismissing through the yes
        // button does not run it.
        mDialog.setOnCancelListener(isLandscape ? dialog -> mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) : null);
        // Wait for the orientation change before showing the dialog
        showDialog(isLandscape ? 1000 : 0);
        return true;
    }

    private void bindMoreAppsDialog() {
        View content = mActivity.getLayoutInflater().inflate(R.layout.dialog_more_apps, null, false);
        ImageView moreAppIcon = content.findViewById(R.id.iv_gift);
        RecyclerView recyclerView = content.findViewById(R.id.recycler_view);
        Button yes = content.findViewById(R.id.btn_yes);
        Button no = content.findViewById(R.id.btn_no);
        recyclerView.setAdapter(mMoreAppsAdapter);
        recyclerView.setHasFixedSize(true);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        if (isRandomStyle) {
            // nextInt(5) + 1 gives 1 to 5, which matches the five bundled gift and button
            // drawables.
            mStyle = new Random().nextInt(5) + 1;
        }
        if (mStyle != -1) {
            int giftId = mActivity.getResources().getIdentifier("ma_gift_" + mStyle, "drawable", mActivity.getPackageName());
            moreAppIcon.setImageResource(giftId);
            int bgId = mActivity.getResources().getIdentifier("ma_button_" + mStyle, "drawable", mActivity.getPackageName());
            yes.setBackgroundResource(bgId);
            no.setBackgroundResource(bgId);
        }
        // An explicit gift icon replaces the styled one.
        if (mGiftDrawable != null) {
            moreAppIcon.setImageResource(mGiftDrawable);
        }
        if (mButtonBackgroundDrawable != null) {
            yes.setBackgroundResource(mButtonBackgroundDrawable);
            no.setBackgroundResource(mButtonBackgroundDrawable);
        }
        if (mButtonTextColor != null) {
            yes.setTextColor(mButtonTextColor);
            no.setTextColor(mButtonTextColor);
        }
        mDialog = new MaterialAlertDialogBuilder(mActivity)
                .setView(content)
                .create();
        // The window background is cleared so that only the content layout's own background shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showDialog(long delay) {
        if (mDialog != null && !mDialog.isShowing()) {
            // Each show picks a new set of apps, even when the native ad layout is used.
            mMoreAppsAdapter.shuffle();
            if (delay == 0) {
                mDialog.show();
            } else {
                if (mHandler == null) {
                    // The no-argument Handler uses the calling thread's Looper, so show() must run
                    // on a thread that has one, such as the main thread.
                    mHandler = new Handler();
                }
                // The activity may be recreated or finished while the rotation settles; its
                // window is gone then, so the show is dropped.
                mHandler.postDelayed(() -> {
                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        mDialog.show();
                    }
                }, delay);
            }
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    // Both also drop a show that is still waiting for the rotation.
    public void dismiss() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void cancel() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // The no button, or any other view using this listener, cancels the dialog. Cancelling
        // fires the cancel listener, which can restore landscape.
        if (v.getId() == R.id.btn_yes) {
            dismiss();
            mActivity.finish();
        } else {
            cancel();
        }
    }

    public void setOnItemClickListener(MoreAppsAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(MoreApp moreApp) {
        // A caller-supplied listener replaces opening the app's store page.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(moreApp);
        } else {
            FragileFirebase.showAppFromMarket(mActivity, moreApp.getPackageName());
        }
    }

    public void setRandomStyle(boolean randomStyle) {
        isRandomStyle = randomStyle;
    }

    public void setGiftIcon(@DrawableRes int giftIcon) {
        mGiftDrawable = giftIcon;
    }

    public void setButtonBackground(@DrawableRes int bg) {
        mButtonBackgroundDrawable = bg;
    }

    public void setButtonTextColor(@ColorInt int color) {
        mButtonTextColor = color;
    }

    public void setButtonTextColorRes(@ColorRes int color) {
        // The color is resolved from the activity at once and stored as a value.
        setButtonTextColor(ContextCompat.getColor(mActivity, color));
    }

    /**
     * Fixing a style turns off the random pick. Values 1 to 5 match the bundled drawables.
     */
    public void setStyle(int style) {
        this.isRandomStyle = false;
        this.mStyle = style;
    }

    /**
     * The dialog never calls this itself, so the host must call it to release the native ad.
     */
    public void destroyAds() {
        mNativeAds.destroy();
    }
}

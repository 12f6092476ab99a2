/*
 * Builder-style dialog: the setters store optional styling and return this for chaining. show
 * checks the preference, inflates the layout, applies the styling, shows the dialog and only then
 * wires both buttons. Rate writes show_rate false, which makes every later show return false.
 * Later leaves the flag untouched, so the next show asks again.
 */
package com.ralroza.ratedialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ralroza.firebase.FragileFirebase;

/**
 * Asks the user to rate the app while the "show_rate" preference is true (its default). Rate
 * clears the preference and opens the store page. Later dismisses and finishes the activity.
 */
public class RateDialog {
    private final Activity mActivity;
    /**
     * Boxed Integers, so null means unset and the layout's own styling is kept.
     */
    private Integer mButtonBackgroundRes, mIconColor;

    public RateDialog(Activity activity) {
        mActivity = activity;
    }

    public RateDialog setButtonBackgroundRes(@DrawableRes int res) {
        mButtonBackgroundRes = res;
        return this;
    }

    public RateDialog setIconColor(@ColorInt int color) {
        mIconColor = color;
        return this;
    }

    /**
     * Returns false without showing anything once "show_rate" is false.
     */
    public boolean show() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (!pref.getBoolean("show_rate", true)) {
            return false;
        }
        View content = mActivity.getLayoutInflater().inflate(R.layout.dialog_rate, null, false);
        View rate = content.findViewById(R.id.btn_rate);
        View later = content.findViewById(R.id.btn_later);
        if (mButtonBackgroundRes != null) {
            rate.setBackgroundResource(mButtonBackgroundRes);
            later.setBackgroundResource(mButtonBackgroundRes);
        }
        if (mIconColor != null) {
            ((ImageView) content.findViewById(R.id.iv_rate_icon)).setColorFilter(mIconColor);
        }
        // The listeners are attached after show because both of them need the dialog instance to
        // dismiss it.
        AlertDialog dialog = new MaterialAlertDialogBuilder(mActivity).setView(content).show();
        rate.setOnClickListener(v -> {
            // apply updates the in-memory preferences at once, so a show called right after this
            // returns false even before the disk write ends.
            pref.edit().putBoolean("show_rate", false).apply();
            FragileFirebase.showAppFromMarket(mActivity, mActivity.getPackageName());
            dialog.dismiss();
        });
        later.setOnClickListener(v -> {
            dialog.dismiss();
            // Later closes the activity as well as the dialog.
            mActivity.finish();
        });
        return true;
    }
}

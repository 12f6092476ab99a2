/*
 * Settings screen that stores the chosen speed unit in the default SharedPreferences under "unit"
 * and opens store, share and policy links. The four unit TextViews share one click listener, which
 * saves the tapped view's own text as the unit and then calls updateUnitText. That method reads
 * the value back and marks only the matching view as selected. Store links first target the Play
 * Store app and fall back to a web URL when that launch throws.
 */
package com.ralroza.speedtest.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ralroza.speedtest.R;

public class SettingsActivity extends BaseActivity {

    private TextView mTvMBps;
    private TextView mTvkBps;
    private TextView mTvMbps;
    private TextView mTvkbps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls; the BaseActivity override also picks up the
        // banner view here.
        setContentView(R.layout.activity_settings);
        mTvMBps = findViewById(R.id.tv_MBps);
        mTvkBps = findViewById(R.id.tv_kBps);
        mTvMbps = findViewById(R.id.tv_Mbps);
        mTvkbps = findViewById(R.id.tv_kbps);
        // Shows the stored unit before any tap.
        updateUnitText();
        View.OnClickListener unitClick = view -> {
            // The label is stored as is, so it must equal one of the case strings in
            // updateUnitText, or no view gets reselected.
            String unit = ((TextView) view).getText().toString();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("unit", unit).apply();
            updateUnitText();
        };
        mTvMBps.setOnClickListener(unitClick);
        mTvkBps.setOnClickListener(unitClick);
        mTvMbps.setOnClickListener(unitClick);
        mTvkbps.setOnClickListener(unitClick);
        findViewById(R.id.btn_close).setOnClickListener(view -> finish());
        findViewById(R.id.cv_privacy_policy).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://publisher.example/privacy/"))));
        findViewById(R.id.cv_rate_app).setOnClickListener(view -> {
            // The flag is written before the launch, so it stays false even if both store attempts
            // fail.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_rate", false).apply();
            try {
                // setPackage limits the intent to the Play Store app; if it is absent,
                // startActivity throws and the catch retries with the https page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())).setPackage("com.android.vending"));
            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        findViewById(R.id.cv_more_apps).setOnClickListener(view -> {
            try {
                // Same two-step fallback as the rate card: store app first, then the web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID"))
                        .setPackage("com.android.vending"));
            } catch (Exception ex) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.cv_share_app).setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/plain");
                // The chooser lets the user pick a sharing app; any launch failure is caught and
                // only printed.
                startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void updateUnitText() {
        // Falls back to "Mbps" when nothing is stored, so the first launch highlights mTvMbps.
        String unit = PreferenceManager.getDefaultSharedPreferences(this).getString("unit", "Mbps");
        // Each case selects exactly one view and clears the other three, e.g. "kBps" selects only
        // mTvkBps; a value matching no case leaves all four states as they were.
        switch (unit) {
            case "MBps":
                mTvMBps.setSelected(true);
                mTvMbps.setSelected(false);
                mTvkBps.setSelected(false);
                mTvkbps.setSelected(false);
                break;
            case "Mbps":
                mTvMBps.setSelected(false);
                mTvMbps.setSelected(true);
                mTvkBps.setSelected(false);
                mTvkbps.setSelected(false);
                break;
            case "kBps":
                mTvMBps.setSelected(false);
                mTvMbps.setSelected(false);
                mTvkBps.setSelected(true);
                mTvkbps.setSelected(false);
                break;
            case "kbps":
                mTvMBps.setSelected(false);
                mTvMbps.setSelected(false);
                mTvkBps.setSelected(false);
                mTvkbps.setSelected(true);
                break;
        }
    }
}

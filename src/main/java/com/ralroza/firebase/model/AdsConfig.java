/*
 * Turns three date strings read from JSON into show-or-hide flags. Gson fills the fields by their
 * serialized names, and each isShow method passes one field to isCurrentDateAfter. That method
 * parses the string with the shared FragileFirebase.DATE_FORMAT_PATTERN and answers whether the
 * date is earlier than now. Any date that fails to parse, including null, counts as already
 * passed, so the matching content is shown.
 */
package com.ralroza.firebase.model;

import androidx.annotation.NonNull;

import com.ralroza.firebase.FragileFirebase;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdsConfig {
    @SerializedName("dateShowAds")
    private String dateShowAds;

    @SerializedName("dateShowMoreApps")
    private String dateShowMoreApps;

    @SerializedName("dateShowOther")
    private String dateShowOther;

    public AdsConfig(String dateShowAds, String dateShowMoreApps, String dateShowOther) {
        this.dateShowAds = dateShowAds;
        this.dateShowMoreApps = dateShowMoreApps;
        this.dateShowOther = dateShowOther;
    }

    public String getDateShowAds() {
        return dateShowAds;
    }

    public void setDateShowAds(String dateShowAds) {
        this.dateShowAds = dateShowAds;
    }

    public String getDateShowMoreApps() {
        return dateShowMoreApps;
    }

    public void setDateShowMoreApps(String dateShowMoreApps) {
        this.dateShowMoreApps = dateShowMoreApps;
    }

    public String getDateShowOther() {
        return dateShowOther;
    }

    public void setDateShowOther(String dateShowOther) {
        this.dateShowOther = dateShowOther;
    }

    public boolean isShowAds() {
        return isCurrentDateAfter(dateShowAds);
    }

    public boolean isShowMoreApps() {
        return isCurrentDateAfter(dateShowMoreApps);
    }

    public boolean isShowOther() {
        return isCurrentDateAfter(dateShowOther);
    }

    /**
     * A SimpleDateFormat keeps state while it parses, so a new one is built for each call instead
     * of keeping one in a field. Locale.ENGLISH makes text in the pattern parse the same way
     * whatever the device locale is.
     */
    public boolean isCurrentDateAfter(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat(FragileFirebase.DATE_FORMAT_PATTERN, Locale.ENGLISH);
        try {
            // This returns true for a date strictly earlier than now and false for a later date or
            // exactly now. For example, a date one day in the past gives true.
            return format.parse(dateString).before(new Date());
        } catch (Exception e) {
            // Parsing null or a malformed string throws, and that lands here, so a missing date
            // means show.
            return true;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "AdsConfig{" +
                "dateShowAds='" + dateShowAds + '\'' +
                ", dateShowMoreApps=" + dateShowMoreApps +
                ", dateShowOther=" + dateShowOther +
                '}';
    }
}

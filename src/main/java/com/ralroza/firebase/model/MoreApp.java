/*
 * Gson-mapped record of another app offered to the user: its name, icon address and package name.
 * The fields are filled from JSON keys of the same names and are read-only afterwards.
 */
package com.ralroza.firebase.model;

import com.google.gson.annotations.SerializedName;

public class MoreApp {
    @SerializedName("appName")
    private String appName;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("packageName")
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}

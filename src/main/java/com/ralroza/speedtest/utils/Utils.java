package com.ralroza.speedtest.utils;

import java.util.Locale;

public class Utils {
    /**
     * The value rounded to the given number of decimals, always with a dot. For example,
     * printDouble(0, 1) is "0.0".
     */
    public static String printDouble(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}

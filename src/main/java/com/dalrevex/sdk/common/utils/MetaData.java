/*
 * Reads the app's own manifest meta-data values as strings.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaData {
    private final Context context;

    private MetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MetaData getInstance(Context context) {
        return new MetaData(context);
    }

    /**
     * Returns null when the package, the meta-data bundle or the key is missing. Other values are
     * turned into strings, so an integer 5 gives "5".
     */
    public String getValue(String key) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = bundle == null ? null : bundle.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isWamGb() {
        // parseBoolean is true only for "true" in any letter case; a missing key gives null and so
        // false.
        return Boolean.parseBoolean(getValue("UNION_WAM_GB"));
    }
}

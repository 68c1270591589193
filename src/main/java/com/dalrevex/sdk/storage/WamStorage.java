/*
 * Stores the Facebook business token and id in private shared preferences named wam_storage. apply
 * updates memory at once and writes to disk in the background. A null value removes the key.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class WamStorage {
    public static final String NAME = "wam_storage";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setFacebookBusinessToken(Context context, String token) {
        preferences(context).edit().putString("facebook_business_token", token).apply();
    }

    public static void setFacebookBusinessId(Context context, String id) {
        preferences(context).edit().putString("facebook_business_id", id).apply();
    }
}

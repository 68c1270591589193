package com.vk.api.sdk;

import android.app.Activity;

/**
 * Stand-in for the VK SDK's sign-in, a service that can't be had here: login answers with the
 * account that was handed to setAccount, and fails when there is none.
 */
public class VK {
    public interface LoginCallback {
        void onLogin(String userId);

        void onLoginFailed(String msg);
    }

    private static String userId;

    public static void setAccount(String userId) {
        VK.userId = userId;
    }

    public static void login(Activity activity, LoginCallback callback) {
        if (userId == null) {
            callback.onLoginFailed("No VK account");
        } else {
            callback.onLogin(userId);
        }
    }
}

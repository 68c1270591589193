package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's access token. It also keeps the signed-in account (name, friends),
 * from which GraphRequest answers.
 */
public class AccessToken {
    private static AccessToken current;
    private final String applicationId;
    private final String userId;
    final Bundle account;

    public AccessToken(String applicationId, String userId, Bundle account) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}

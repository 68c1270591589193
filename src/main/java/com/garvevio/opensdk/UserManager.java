package com.garvevio.opensdk;

import org.json.JSONObject;

/**
 * The signed-in GarveVio user. Setting null drops the token but keeps the user id, so the same
 * user can log in again.
 */
public class UserManager {
    private String userId;
    private String token;

    public boolean isValid() {
        return token != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setCurrentUser(JSONObject user) {
        if (user == null) {
            token = null;
            return;
        }
        userId = user.optString("userId");
        token = user.optString("token");
    }
}

/*
 * Sign-in binding request; Gson sends type and data as JSON keys.
 */
package com.dalrevex.sdk.http.request;

public class LoginWithBindThird {
    private final String type;
    private final String data;

    public LoginWithBindThird(String type, String data) {
        this.type = type;
        this.data = data;
    }
}

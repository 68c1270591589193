/*
 * Sign-in result holding a user id and a token; nothing in this class sets them.
 */
package com.dalrevex.sdk.bean;

public class UnionUser {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Holds the storage key name for the latest login type.
 */
package com.dalrevex.sdk.bean;

public class UnionConstants {
    public static final String CACHE_KEY_LATEST_LOGIN_TYPE = "latest_login_type";
}

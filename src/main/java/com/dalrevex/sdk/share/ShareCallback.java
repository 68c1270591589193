/*
 * Share outcome; FacebookShare passes the post id as the success message.
 */
package com.dalrevex.sdk.share;

public interface ShareCallback {
    void onSuccess(String msg);

    void onFailure(String msg);
}

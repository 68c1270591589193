/*
 * Callback with three outcomes: success with a message and result, a coded failure, or an
 * exception.
 */
package com.dalrevex.sdk.common.interfaces;

public interface Dispatcher<T> {
    void onSuccess(String msg, T result);

    void onFailure(int code, String msg);

    void onError(Exception e);
}

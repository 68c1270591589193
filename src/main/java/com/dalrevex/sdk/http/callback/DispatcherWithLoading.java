/*
 * The dialog appears as soon as the object is built, so it must be built on the main thread with a
 * live Activity. Each outcome first dismisses the dialog, then forwards the result to the wrapped
 * dispatcher.
 */
package com.dalrevex.sdk.http.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dalrevex.sdk.common.interfaces.Dispatcher;

/**
 * Shows a progress dialog until the first result, then passes the result on.
 */
public class DispatcherWithLoading<T> implements Dispatcher<T> {
    private final ProgressDialog dialog;
    private final Dispatcher<T> dispatcher;

    public DispatcherWithLoading(Activity activity, Dispatcher<T> dispatcher) {
        // Shown as not cancelable, so only a result dismisses it.
        this.dialog = ProgressDialog.show(activity, null, "Loading...");
        this.dispatcher = dispatcher;
    }

    @Override
    public void onSuccess(String msg, T result) {
        dialog.dismiss();
        dispatcher.onSuccess(msg, result);
    }

    @Override
    public void onFailure(int code, String msg) {
        dialog.dismiss();
        dispatcher.onFailure(code, msg);
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        dispatcher.onError(e);
    }
}

/*
 * Delivers Dispatcher results on the main thread. Each method posts the call to a main-looper
 * Handler, so results arrive later even when the caller is already on the main thread. A null
 * dispatcher is skipped without posting anything.
 */
package com.dalrevex.sdk.common.interfaces;

import android.os.Handler;
import android.os.Looper;

public class DispatcherManager {
    private static volatile DispatcherManager INSTANCE;
    /**
     * Bound to the main looper at construction, so the singleton can be built from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DispatcherManager() {
    }

    public static DispatcherManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DispatcherManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DispatcherManager();
                }
            }
        }
        return INSTANCE;
    }

    public <T> void onSuccess(final Dispatcher<T> dispatcher, final String msg, final T result) {
        if (dispatcher != null) handler.post(() -> dispatcher.onSuccess(msg, result));
    }

    public void onFailure(final Dispatcher<?> dispatcher, final int code, final String msg) {
        if (dispatcher != null) handler.post(() -> dispatcher.onFailure(code, msg));
    }

    public void onError(final Dispatcher<?> dispatcher, final Exception e) {
        if (dispatcher != null) handler.post(() -> dispatcher.onError(e));
    }
}

/*
 * Single-constant enum that holds the Application. setApplication must run before
 * getApplicationContext, which dereferences the stored value.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Application;
import android.content.Context;

public enum LifecycleCallback {
    CREATE;

    private Application application;

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }
}

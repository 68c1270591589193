/*
 * Common shape of the third-party plug-ins. Every hook is an empty default, and subclasses
 * override only what their outside SDK supports. enable probes for the class named by clazzName
 * with Class.forName. enableDoing runs a subclass's work only when that probe succeeds, so a
 * plug-in whose SDK is not on the classpath does nothing.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;

/**
 * A plug-in works only when the class named by clazzName, its outside SDK, is present.
 */
public abstract class PluginBase {

    public interface EnableDoing {
        void doing();
    }

    public PluginBase(Context context) {
    }

    /**
     * The probe runs again on every call; the result is not cached.
     */
    public boolean enable(Context context) {
        try {
            Class.forName(clazzName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void enableDoing(Context context, EnableDoing enableDoing) {
        // When the SDK class is absent, the action is skipped silently. Any callback that the
        // action would have fired is then never called.
        if (enable(context)) enableDoing.doing();
    }

    public void preLoad(Application application) {
    }

    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
    }

    public void initActivity(Activity activity, SDKEventBody eventBody) {
    }

    public void login(Activity activity, Dispatcher<JsonObject> callback) {
    }

    public void relationThirdId(Context context, String openId, String unionId) {
    }

    public void trackEvent(Context context, String name, HashMap<String, Object> params) {
    }

    public void trackEvent(Context context, String eventName) {
    }

    public void trackRevenueEvent(Context context, String eventName, UnionPay pay) {
    }

    public void trackPreRevenueEvent(Context context, String eventName, double amount, String currency, double value, HashMap<String, Object> params) {
    }

    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Package-private, so plug-ins must live in this package. It returns the fully qualified name
     * of the class to probe.
     */
    abstract String clazzName();
}

/*
 * Base of the SDK's entry points. initSDK stores the Application in LifecycleCallback and then
 * passes it to the Facebook, Firebase and VK plug-in singletons. logout reports success right
 * away. Subclasses supply sign-in, payment, product lookup and the version string. Each instance
 * owns a Locker that subclasses can use to drop repeated taps on the same action.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SDKBase {
    protected final Locker locker = new Locker();

    /**
     * Order matters: setApplication runs first because each plug-in's getInstance reads the
     * application context from LifecycleCallback. PluginFirebase and PluginVK keep PluginBase's
     * empty initApplication, so for them these calls do nothing.
     */
    public void initSDK(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        LifecycleCallback.CREATE.setApplication(application);
        PluginFacebook.getInstance().initApplication(application, activity, callback);
        PluginFirebase.getInstance().initApplication(application, activity, callback);
        PluginVK.getInstance().initApplication(application, activity, callback);
    }

    /**
     * Does no sign-out work itself. The success is posted through DispatcherManager and reaches
     * the callback later on the main thread, never inside this call.
     */
    public void logout(Activity activity, Dispatcher<None> callback) {
        DispatcherManager.getInstance().onSuccess(callback, "logout success", new None());
    }

    public abstract void signInWithThird(Activity activity, String type, Dispatcher<UnionUser> callback);

    public abstract void pay(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback);

    public abstract void getProductIdDetails(Activity activity, List<String> list, Dispatcher<Map<String, UnionSku>> callback);

    public abstract String getSdkVersion();

    /**
     * Refuses the same key again within a second.
     */
    public static class Locker {
        /**
         * Last accepted time per key, in milliseconds since boot; entries are never removed.
         */
        private final Map<String, Long> clicks = new HashMap<>();

        /**
         * A refusal does not update the stored time. Example: allowed at 5000 ms, refused at 5600
         * because 600 < 1000, and allowed again at 6000 because a gap of exactly 1000 passes the
         * check.
         */
        public synchronized boolean allowClick(String key) {
            // elapsedRealtime keeps counting through sleep and is not moved by wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            Long last = clicks.get(key);
            if (last != null && now - last < 1000) return false;
            clicks.put(key, now);
            return true;
        }
    }
}

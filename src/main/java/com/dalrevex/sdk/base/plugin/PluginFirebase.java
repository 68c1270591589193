/*
 * Lazily built singleton plug-in whose login runs only when the FirebaseAuth class is present. On
 * success it reports the returned uid as {"openId": uid}; on failure it reports code -1 with
 * Firebase's message. Both results go through DispatcherManager on the main thread. getInstance
 * reads LifecycleCallback, so SDKBase.initSDK's setApplication must run before the first call.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

/**
 * Google sign-in through Firebase.
 */
public class PluginFirebase extends PluginBase {
    private static PluginFirebase INSTANCE;

    private PluginFirebase(Context context) {
        super(context);
    }

    public static PluginFirebase getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFirebase.class) {
                if (INSTANCE == null) {
                    // This fails if LifecycleCallback holds no Application yet.
                    INSTANCE = new PluginFirebase(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                FirebaseAuth.getInstance().signInWithGoogle(activity, new FirebaseAuth.SignInCallback() {
                    @Override
                    public void onSuccess(String uid) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("openId", uid);
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Every Firebase failure maps to code -1, and the message is passed on
                        // unchanged.
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, msg);
                    }
                });
            }
        });
    }

    @Override
    String clazzName() {
        return "com.google.firebase.auth.FirebaseAuth";
    }
}

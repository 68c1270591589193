/*
 * VK sign-in as a lazily built singleton plug-in. login runs only when the VK class is on the
 * classpath. On success it reports the VK user id as {"openId": userId}; on failure it reports
 * code -1 with VK's message. Both results go through DispatcherManager on the main thread.
 * getInstance reads the Application stored by SDKBase.initSDK, so it must not run before that.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.vk.api.sdk.VK;

public class PluginVK extends PluginBase {
    private static PluginVK INSTANCE;

    private PluginVK(Context context) {
        super(context);
    }

    public static PluginVK getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginVK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginVK(LifecycleCallback.CREATE.getApplicationContext());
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
                // If VK is absent, enableDoing skips this block and iDispatcherCallback is never
                // called.
                VK.login(activity, new VK.LoginCallback() {
                    @Override
                    public void onLogin(String userId) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("openId", userId);
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, msg);
                    }
                });
            }
        });
    }

    @Override
    String clazzName() {
        // Class probed by enable; when it is missing, login becomes a no-op.
        return "com.vk.api.sdk.VK";
    }
}

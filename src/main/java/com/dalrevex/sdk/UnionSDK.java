/*
 * Adapts the base SDK to third-party sign-in and GarveVio payments. Sign-in sends the user to the
 * Facebook, VK or Firebase plugin, turns the plugin result into a LoginWithBindThird request for
 * the union server, and returns the resulting UnionUser to the caller. Payment needs the isInit
 * flag, which the GarveVio initialize started in initSDK sets asynchronously. It then needs a
 * GarveVio login, which runs once until a successful logout. After that, createOrder posts a
 * server order and passes the server's order id, amount and currency to IAPayService. initSDK must
 * be called before pay, and its GarveVio result comes back later through callbacks.
 */
package com.dalrevex.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.dalrevex.sdk.base.api.SDKBase;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.garvevio.IAPayService;

import java.util.List;
import java.util.Map;

/**
 * Single SDK adapter. Third-party login goes through the plugins, and payments go through GarveVio.
 */
public class UnionSDK extends SDKBase {
    /**
     * Tag used for every Log.d line in this class.
     */
    public static final String TAG = "UnionSDK";
    private static UnionSDK INSTANCE;


    private UnionSDK() {
    }

    /**
     * Creates the single instance lazily on first call. The second null check inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static UnionSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (UnionSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionSDK();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Both flags are set only by GarveVio callbacks and start false. pay refuses to proceed until
     * isInit is true.
     */
    private boolean isInit;
    /**
     * Set true after the GarveVio login started in pay succeeds, and false after a successful
     * GarveVio logout. While it is true, pay skips straight to createOrder.
     */
    private boolean isLogin;


    @Override
    public void initSDK(Application application, final Activity activity, final Dispatcher<JsonObject> callback) {
        // The caller's callback goes only to the base init. The GarveVio initialize outcome is
        // never reported to it, only recorded in isInit. A pay call made before that callback
        // fires is rejected.
        super.initSDK(application, activity, callback);
        //初始化

        GarveVioOpenSDK.initialize(new GarveVioCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "initialize onSuccess: " + s);
                // isInit becomes true only on a successful GarveVio initialize. An error leaves
                // payments blocked.
                isInit = true;
            }

            @Override
            public void onError(String s) {
                Log.d(TAG, "initialize onError: " + s);
                isInit = false;
            }
        }, activity);

    }

    @Override
    public void signInWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> callback) {
        Logger.print("Method - signInWithThird", activity, type, callback);

        // Only these three types get past this check. Any other type shows a toast and returns
        // without invoking callback.
        if (!type.equals("facebook") &&
                !type.equals("google") && !type.equals("vk")) {
            Toaster.show(activity, type + " Login is not support yet");
            return;
        }

        // When the locker refuses this key, the call returns silently and callback is not invoked.
        if (!locker.allowClick("signInWithThird")) return;
        // Final stage of sign-in, fed by the server call below. On success it records the login
        // type in the file cache before notifying the caller, so a failed or errored login never
        // overwrites the cached type.
        DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, final UnionUser unionUser) {
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, type);
                DispatcherManager.getInstance().onSuccess(callback, msg, unionUser);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(callback, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(callback, e);
            }
        };

        // Receives the plugin's result and forwards it to the server. Plugin failures and errors
        // are routed through dispatcher, so the caller sees them the same way as server failures.
        DispatcherCallback<JsonObject> dispatcherCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject result) {
                //从返回数据中取出必要参数
                if (TextUtils.equals("vk", type)) {
                    // VK sends only its open id, wrapped as a one-field JSON string. For example,
                    // openId 123 becomes {"open_id":"123"}.
                    String open_id = result.get("openId").getAsString();
                    LoginWithBindThird loginWithBindThird = new LoginWithBindThird(type, "{\"open_id\":\"" + open_id + "\"}");
                    UnionHttpApi.signInWithBindThird(activity, loginWithBindThird, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
                    });
                    return;
                }
                // Facebook and Google send the plugin's whole JSON result unchanged.
                LoginWithBindThird loginWithBindThird = new LoginWithBindThird(type, result.toString());
                UnionHttpApi.signInWithBindThird(activity, loginWithBindThird, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };
        // Google reaches the Firebase plugin through this else branch, because the earlier check
        // allows only facebook, google and vk.
        if ("facebook".equals(type)) {
            PluginFacebook.getInstance().login(activity, dispatcherCallback);
        } else if ("vk".equals(type)) {
            PluginVK.getInstance().login(activity, dispatcherCallback);
        } else {
            PluginFirebase.getInstance().login(activity, dispatcherCallback);
        }
    }


    @Override
    public void logout(final Activity activity, Dispatcher<None> callback) {
        // The base logout runs first. The GarveVio logout then completes asynchronously, so
        // isLogin may still be true for a moment after this method returns.
        super.logout(activity, callback);
        GarveVioOpenSDK.logout(new GarveVioCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "logout onSuccess: " + s);
                // A failed GarveVio logout leaves isLogin unchanged.
                isLogin = false;
            }

            @Override
            public void onError(String s) {
                Log.d(TAG, "logout onError: " + s);
            }
        }, activity);
    }

    @Override
    public void pay(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> callback) {
        Logger.print("Method - pay", activity, unionPay, callback);
        // Three outcomes: init failed gives an immediate failure with code -1; already logged in
        // creates the order; otherwise the GarveVio login runs and the order is created only if
        // that login succeeds.
        if (isInit) {
            // GarveVio login runs once per session before the first order.
            if (isLogin) {
                createOrder(activity, unionPay, callback);
            } else {
                //登陆qooapp
                GarveVioOpenSDK.getInstance().login(new GarveVioCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "login onSuccess: " + s);
                        isLogin = true;
                        createOrder(activity, unionPay, callback);
                    }

                    @Override
                    public void onError(String s) {
                        Log.d(TAG, "login onError: " + s);
                        // A GarveVio login error reaches the caller as failure code -1 carrying
                        // GarveVio's message. isLogin stays false, so the next pay tries the login
                        // again.
                        DispatcherManager.getInstance().onFailure(callback, -1, s);
                    }
                }, activity);
            }
        } else {
            Toaster.show(activity, "init did not succeed");
            DispatcherManager.getInstance().onFailure(callback, -1, "init did not succeed");
        }
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> list, Dispatcher<Map<String, UnionSku>> iDispatcherCallback) {
        Logger.print("Method - getProductIdDetails", activity, list, iDispatcherCallback);
    }


    /**
     * Builds the server order request from unionPay and posts it. On success it starts the
     * IAPayService purchase with the same request object plus the server-returned values.
     */
    private void createOrder(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> callback) {
        Logger.print("Method - createOrder", activity, unionPay, callback);
        IAPayService.getInstance().queryPurchases();
        CreateOrder createOrder = new CreateOrder();
        createOrder.setSkuId(unionPay.getSkuId());
        // The amount is sent in its string form, produced by concatenation with an empty string.
        createOrder.setAmount(unionPay.getAmount() + "");
        createOrder.setCurrency(unionPay.getCurrency());
        createOrder.setServerId(unionPay.getServerId());
        createOrder.setServerName(unionPay.getServerName());
        createOrder.setRoleId(unionPay.getRoleId());
        createOrder.setRoleName(unionPay.getRoleName());
        createOrder.setCpOrderId(unionPay.getCpOrderId());
        createOrder.setExt(unionPay.getExt());
        // Orders created here always use the garvevio payment way.
        createOrder.setPayWay("garvevio");
        UnionHttpApi.createOrder(activity, createOrder, new DispatcherWithLoading<>(activity, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject result) {
                try {
                    // The purchase uses the server's amount and currency, not those in unionPay. A
                    // missing or mistyped field throws here, and the catch below reports it to
                    // callback as onError.
                    String orderId = result.get("orderId").getAsString();
                    double amount = result.get("amount").getAsDouble();
                    String currency = result.get("currency").getAsString();
                    IAPayService.getInstance().purchase(activity, createOrder, amount, currency, orderId, callback);
                } catch (Exception e) {
                    DispatcherManager.getInstance().onError(callback, e);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(callback, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(callback, e);
            }
        }), new TypeToken<Resp<JsonObject>>() {
        });
    }


    @Override
    public String getSdkVersion() {
        // Fixed version string reported for this adapter.
        return "3.4.6";
    }
}

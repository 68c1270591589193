/*
 * Static wrappers over the Facebook SDK for login, Graph queries, purchase and event logging, and
 * activity results. One CallbackManager is shared by login here and by FacebookShare, so both
 * depend on results forwarded to onActivityResult. The Graph helpers go through
 * FacebookSignIn.graph and need a current access token. requestBusinessToken and requestBusinessId
 * turn its JSON into the SDK's own callbacks.
 */
package com.dalrevex.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.analytics.TrackEvent;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

/**
 * The Facebook SDK calls of PluginFacebook. Login and share results come back through
 * onActivityResult.
 */
public class UnionFacebook {
    private static final CallbackManager CALLBACK_MANAGER = CallbackManager.Factory.create();

    public static CallbackManager getCallbackManager() {
        return CALLBACK_MANAGER;
    }

    public static void init(Context context, boolean debug) {
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(debug);
    }

    public static void login(Activity activity, String appId, FacebookSignIn.SignInCallback callback) {
        // Sets the Facebook app id globally before login starts; later SDK calls also see this id.
        FacebookSdk.setApplicationId(appId);
        FacebookSignIn.login(activity, CALLBACK_MANAGER, callback);
    }

    public static void getFriendList(Activity activity, String appId, FacebookSignIn.SignInCallback callback) {
        FacebookSdk.setApplicationId(appId);
        // The callback receives the raw Graph JSON together with the current token's user id.
        FacebookSignIn.graph("me/friends", "id,name", callback);
    }

    public static void requestBusinessToken(Activity activity, final String openId, final JsonObject openUserInfo, final FacebookSignIn.SignInCallback callback) {
        FacebookSignIn.graph("me", "token_for_business", new FacebookSignIn.SignInCallback() {
            @Override
            public void onSuccess(String id, JsonObject result) {
                // When the field is absent, success is still reported with openUserInfo unchanged.
                // The object passed in is modified in place.
                if (result.has("token_for_business")) {
                    openUserInfo.add("businessToken", result.get("token_for_business"));
                }
                callback.onSuccess(openId, openUserInfo);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    public static void requestBusinessId(Activity activity, final FacebookSignIn.FetchAppsCallback callback) {
        FacebookSignIn.graph("me/ids_for_business", null, new FacebookSignIn.SignInCallback() {
            @Override
            public void onSuccess(String id, JsonObject result) {
                JsonArray data = result.getAsJsonArray("data");
                // Only the first business id is used, and an empty data array becomes a failure.
                // Example: data [{"id":"1"},{"id":"2"}] yields "1".
                if (data.size() == 0) {
                    callback.onFailure("No business id");
                } else {
                    callback.onSuccess(data.get(0).getAsJsonObject().get("id").getAsString());
                }
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    public static void trackEvent(Context context, String name, HashMap<String, Object> params) {
        TrackEvent.getInstance(context).trackEvent(name, params);
    }

    public static void trackRevenueEvent(Context context, double amount, String currency) {
        // Null params become an empty bundle through toBundle.
        trackPreRevenueEvent(context, amount, currency, null);
    }

    public static void trackPreRevenueEvent(Context context, double amount, String currency, HashMap<String, Object> params) {
        // BigDecimal.valueOf goes through Double.toString, so 0.99 stays 0.99 rather than its
        // binary expansion. Currency.getInstance throws IllegalArgumentException for a code it
        // does not know.
        AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), TrackEvent.toBundle(params));
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
        // The name is logged as given, without going through TrackEvent's events map.
        AppEventsLogger.newLogger(context).logEvent(event.eventName, TrackEvent.toBundle(params));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must receive the host activity's results, or the login and share callbacks never fire.
        CALLBACK_MANAGER.onActivityResult(requestCode, resultCode, data);
    }
}

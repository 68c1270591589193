/*
 * Each public method flattens its arguments into alternating key/value strings for post. post
 * reads the current token on the calling thread, then on a new thread sends a JSON body of app_id,
 * token and those pairs to the base URL plus the path. A reply with code 0 goes unchanged to
 * onSuccess; any other code, or any exception, goes to onError; both are delivered on the main
 * thread. login is the only method that changes state: it stores the reply's "data" as the current
 * user, which replaces the token every later call sends.
 */
package com.garvevio.opensdk.util;

import android.os.Handler;
import android.os.Looper;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.UserManager;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * GarveVio's server API: JSON posted off the main thread, answers on it. A non-zero code is an
 * error in the ResponseThrowable form.
 */
public class RequestHelper {
    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which thread started
     * the request.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void login(final GarveVioCallback callback) {
        final UserManager userManager = UserHolder.getUserManager();
        // Before any login getUserId is null, and org.json's put with a null value leaves the key
        // out, so the body then has no user_id.
        post("/api/login", new String[]{"user_id", userManager.getUserId()}, new GarveVioCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A reply without a "data" object throws here, leaving the stored user
                    // unchanged and reporting an error.
                    userManager.setCurrentUser(new JSONObject(result).getJSONObject("data"));
                    callback.onSuccess(result);
                } catch (Exception e) {
                    // An exception text such as "org.json.JSONException: …" has no numeric prefix
                    // before its first colon, so it becomes "-1:org.json.JSONException: …".
                    callback.onError(new ResponseThrowable(e.toString()).toString());
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public static void getOrderInfo(GarveVioCallback callback, String purchaseId) {
        post("/api/order", new String[]{"purchase_id", purchaseId}, callback);
    }

    public static void restorePurchases(GarveVioCallback callback) {
        post("/api/restore", new String[0], callback);
    }

    public static void consume(GarveVioCallback callback, String purchaseId, String purchaseToken) {
        post("/api/consume", new String[]{"purchase_id", purchaseId, "purchase_token", purchaseToken}, callback);
    }

    private static void post(final String path, final String[] params, final GarveVioCallback callback) {
        // The token is captured before the thread starts, so a login finishing meanwhile does not
        // change this request.
        final String token = UserHolder.getUserManager().getToken();
        new Thread(() -> {
            String error;
            try {
                JSONObject body = new JSONObject().put("app_id", GarveVioOpenSDK.getInstance().getAppId()).put("token", token);
                // The params array alternates key, value. An odd length throws inside the try and
                // ends as a -1 error.
                for (int i = 0; i < params.length; i += 2) {
                    body.put(params[i], params[i + 1]);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(GarveVioOpenSDK.getInstance().getBaseUrl() + path).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                final String result;
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The "\\A" delimiter makes next() return the whole stream. An empty body
                    // throws, and so does an HTTP error status in getInputStream; both become -1
                    // errors.
                    result = in.useDelimiter("\\A").next();
                }
                JSONObject json = new JSONObject(result);
                // A missing "code" makes getInt throw, which is also reported as a -1 error.
                if (json.getInt("code") == 0) {
                    HANDLER.post(() -> callback.onSuccess(result));
                    // Returning here keeps each request to exactly one callback, success or error.
                    return;
                }
                // For example, {"code":8001,"msg":"expired"} becomes the error string
                // "8001:expired".
                error = new ResponseThrowable(json.getInt("code"), json.optString("msg")).toString();
            } catch (Exception e) {
                error = new ResponseThrowable(e.toString()).toString();
            }
            final String message = error;
            HANDLER.post(() -> callback.onError(message));
        }).start();
    }
}

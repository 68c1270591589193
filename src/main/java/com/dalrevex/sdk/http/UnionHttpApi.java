/*
 * Each endpoint method hands its request object and path to post. post runs the call on a new
 * thread and reports to the Dispatcher on the main thread. The server answers with a Resp
 * envelope: code 0 means success with data, any other code is a failure carrying that code and
 * message, and exceptions go to onError. The TypeToken tells Gson the concrete type of data.
 */
package com.dalrevex.sdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.LoginWithBindThird;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The union server's API: JSON posted to the URL of the UNION_SERVER_URL meta-data.
 */
public class UnionHttpApi {
    private static final Gson GSON = new Gson();

    public static <T> void signInWithBindThird(Context context, LoginWithBindThird request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        post(context, "/login/bind_third", request, dispatcher, typeToken);
    }

    public static <T> void createOrder(Context context, CreateOrder request, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        post(context, "/order/create", request, dispatcher, typeToken);
    }

    private static <T> void post(Context context, String path, final Object request, final Dispatcher<T> dispatcher, final TypeToken<Resp<T>> typeToken) {
        final String url = MetaData.getInstance(context).getValue("UNION_SERVER_URL") + path;
        // One new thread per request, with no pool or cancellation.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // With doOutput set, HttpURLConnection sends the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
                }
                Resp<T> resp;
                // getInputStream throws IOException for status 400 and above, which ends in
                // onError.
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    resp = GSON.fromJson(in, typeToken.getType());
                }
                // An empty body leaves resp null; the resulting exception is also caught and sent
                // to onError.
                if (resp.code == 0) {
                    DispatcherManager.getInstance().onSuccess(dispatcher, resp.msg, resp.data);
                } else {
                    DispatcherManager.getInstance().onFailure(dispatcher, resp.code, resp.msg);
                }
            } catch (Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        }).start();
    }
}

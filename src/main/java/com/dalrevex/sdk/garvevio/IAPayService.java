/*
 * Wraps GarveVioOpenSDK payments. purchase starts a buy, tracks revenue and consumes the returned
 * order. queryPurchases consumes every order that the restore call returns. consumePurchase sends
 * one consume request and only logs its outcome. Results reach a caller only from purchase,
 * through DispatcherManager and the given Dispatcher. The single instance holds no state of its
 * own.
 */
package com.dalrevex.sdk.garvevio;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.garvevio.bean.GarveVioOrder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description QooApp支付服务
 */
public class IAPayService {

    private static final String TAG = "GarveVioPayService";


    private IAPayService() {
    }

    /**
     * Marked volatile so that a thread skipping the lock still sees a fully built instance.
     */
    private static volatile IAPayService INSTANCE;

    public static IAPayService getInstance() {
        if (INSTANCE == null) {
            synchronized (IAPayService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IAPayService();

                }
            }
        }
        return INSTANCE;
    }


    /**
     * 支付
     */
    public void purchase(final Activity activity, final CreateOrder param, final double productPrice, final String productCurrency, String productName, Dispatcher<JsonObject> callback) {
        Log.d(TAG, "purchase: " + param.getSkuId());
        // Sent to GarveVio as "price|currency". For example, 4.99 and "USD" give "4.99|USD", and 5
        // gives "5.0|USD" because the price is a double.
        String developerPayload = productPrice + "|" + productCurrency;
        Log.d(TAG, "developerPayload: " + developerPayload);
        GarveVioOpenSDK.getInstance().purchase(new PaymentCallback() {
            @Override
            public void onComplete(String s) {
                Log.d(TAG, "purchase onSuccess: " + s);
                try {
                    // Revenue is tracked with the price and currency passed in, not with values
                    // from the SDK result. A failure here is logged and does not stop the consume
                    // step.
                    UnionPay mPay = new UnionPay();
                    mPay.setAmount(productPrice);
                    mPay.setCurrency(productCurrency);
                    SDKTrackManager.getInstance().trackRevenueEvent(activity.getApplicationContext(), mPay);
                } catch (Exception e) {
                    Log.i("TAG", "Catch GarveVioOpenSDK.getInstance().purchase onComplete Exception");
                }

                // The order is consumed at once, from the "data" field of the result.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.optString("data");
                    // If parsing fails, the catch below logs it and no consume is sent; the
                    // success report that follows runs either way.
                    GarveVioOrder garveVioOrder = new Gson().fromJson(data, GarveVioOrder.class);

                    consumePurchase(garveVioOrder.getPurchaseId(), garveVioOrder.getToken());
                } catch (Exception e) {
                    Log.i("TAG", "Catch Gson consumePurchase Exception");
                }
                DispatcherManager.getInstance().onSuccess(callback, "purchase onSuccess", new JsonObject());
            }

            @Override
            public void onError(String s) {
                Log.d(TAG, "purchase onError: " + s);
                // Errors report code -1 with the SDK message; a cancel, below, reports -2.
                DispatcherManager.getInstance().onFailure(callback, -1, s);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "purchase onCancel");
                DispatcherManager.getInstance().onFailure(callback, -2, "onCancel");
            }
        }, activity, param.getSkuId(), productName, developerPayload);

    }


    /**
     * 訂單查詢
     */
    public void queryPurchases() {

        GarveVioOpenSDK.getInstance().restorePurchases(new GarveVioCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "restorePurchases onSuccess: " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getJSONArray throws when data is missing or is not an array, and the catch
                    // logs it; an empty array sends no consume.
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array.length() > 0) {
                        List<GarveVioOrder> garveVioOrders = new Gson().fromJson(array.toString(), new TypeToken<List<GarveVioOrder>>() {
                        }.getType());
                        for (GarveVioOrder garveVioOrder : garveVioOrders) {
                            // Each restored order is consumed with its own request; outcomes are
                            // only logged, and nothing is returned to any caller.
                            consumePurchase(garveVioOrder.getPurchaseId(), garveVioOrder.getToken());
                        }
                    }
                } catch (Exception e) {
                    Log.i("TAG", "Catch consumePurchase Exception");
                }
            }

            @Override
            public void onError(String s) {
                Log.e(TAG, "restorePurchases onError: " + s);
            }
        });
    }


    //region:消耗

    private void consumePurchase(String purchaseId, String token) {
        // No result is passed back; success and error are only written to the log.
        GarveVioOpenSDK.getInstance().consume(new GarveVioCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "consume onSuccess: " + s);
            }

            @Override
            public void onError(String s) {
                Log.e(TAG, "consume onError: " + s);
            }
        }, purchaseId, token);

    }

    //endregion
}

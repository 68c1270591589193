/*
 * Reads the host app's app id and server base URL into one lazily created shared instance, and
 * routes login, purchase, restore and consume calls to RequestHelper or to a payment dialog.
 * initialize must run first, because PaymentUrlHelper and RequestHelper read appId and baseUrl
 * from this same instance, and both stay null until then. logout only clears the token held by the
 * shared UserManager, so the next login posts the remembered user id again. Purchase outcomes
 * arrive through the PaymentCallback handed to the payment fragment, not through a return value.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.util.RequestHelper;
import com.garvevio.opensdk.util.UserHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * GarveVio's open SDK. Its settings are the host app's GARVEVIO_APP_ID and GARVEVIO_URL meta-data.
 */
public class GarveVioOpenSDK {
    /**
     * volatile makes a thread that sees a non-null INSTANCE also see it fully constructed, which
     * the unlocked first check in getInstance relies on.
     */
    private static volatile GarveVioOpenSDK INSTANCE;
    private String appId;
    private String baseUrl;

    private GarveVioOpenSDK() {
    }

    public static GarveVioOpenSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (GarveVioOpenSDK.class) {
                // This check is repeated inside the lock because another thread may have created
                // the instance while this one waited.
                if (INSTANCE == null) {
                    INSTANCE = new GarveVioOpenSDK();
                }
            }
        }
        return INSTANCE;
    }

    public static void initialize(GarveVioCallback callback, Activity activity) {
        GarveVioOpenSDK sdk = getInstance();
        try {
            // metaData is null when the app declares no meta-data, so the getString below throws
            // and the catch handles it.
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            sdk.appId = metaData.getString("GARVEVIO_APP_ID");
            sdk.baseUrl = metaData.getString("GARVEVIO_URL");
        } catch (Exception e) {
            // Clearing appId makes the check below report the error; baseUrl keeps whatever it
            // held before.
            sdk.appId = null;
        }
        // TextUtils.isEmpty is true for both null and "", so an empty manifest value fails just as
        // a missing one does.
        if (TextUtils.isEmpty(sdk.appId) || TextUtils.isEmpty(sdk.baseUrl)) {
            callback.onError("GARVEVIO_APP_ID or GARVEVIO_URL is not set");
        } else {
            callback.onSuccess(sdk.appId);
        }
    }

    public static void logout(GarveVioCallback callback, Activity activity) {
        UserHolder.getUserManager().setCurrentUser(null);
        callback.onSuccess("logout");
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void login(GarveVioCallback callback, Activity activity) {
        RequestHelper.login(callback);
    }

    public void purchase(PaymentCallback callback, Activity activity, String skuId, String productName, String developerPayload) {
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("product_name", productName);
        extraParams.put("developer_payload", developerPayload);
        PaymentFragment fragment = PaymentFragment.newInstance();
        fragment.setProductId(skuId);
        fragment.setPaymentCallback(callback);
        fragment.setExtraParams(extraParams);
        // The tag "payment" is what callers use with findFragmentByTag to find the shown dialog.
        fragment.show(activity.getFragmentManager(), "payment");
    }

    public void restorePurchases(GarveVioCallback callback) {
        RequestHelper.restorePurchases(callback);
    }

    public void consume(GarveVioCallback callback, String purchaseId, String token) {
        RequestHelper.consume(callback, purchaseId, token);
    }
}

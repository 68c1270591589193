/*
 * Builds the hosted payment page URL from the SDK settings, the user token and the product, and
 * reads the callback type from URLs the page navigates to.
 */
package com.garvevio.opensdk;

import android.net.Uri;

import java.util.Map;

public class PaymentUrlHelper {

    public static String buildPaymentUrl(String token, String productId, boolean landscape, Map<String, Object> extraParams) {
        GarveVioOpenSDK sdk = GarveVioOpenSDK.getInstance();
        // Uri.Builder encodes each value. For example, product "gem_100" in portrait gives
        // ".../sdk/pay/payment/?app_id=…&token=…&product_id=gem_100&landscape=false".
        Uri.Builder builder = Uri.parse(sdk.getBaseUrl() + "/sdk/pay/payment/").buildUpon()
                .appendQueryParameter("app_id", sdk.getAppId())
                .appendQueryParameter("token", token)
                .appendQueryParameter("product_id", productId)
                .appendQueryParameter("landscape", String.valueOf(landscape));
        if (extraParams != null) {
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                // String.valueOf turns a null value into the text "null".
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static String getCallbackType(Uri uri) {
        String type = uri == null ? null : uri.getQueryParameter("callback_type");
        // A null uri or a missing parameter both give "", so callers can compare the result
        // without a null check.
        return type == null ? "" : type;
    }
}

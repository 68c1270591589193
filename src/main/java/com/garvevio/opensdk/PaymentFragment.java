/*
 * Hosts the web payment page in a dialog and reports its outcome through PaymentCallback. Before
 * loading, verifyAuthorization makes sure the GarveVio user is valid, retrying login up to
 * MAX_AUTH_RETRIES times. loadPaymentUrl then builds the page URL from the token, productId,
 * orientation and extraParams. handleWebViewCallback reads page navigations for product selection,
 * cancellation and success, and on success queries order info before reporting. orderId, taken
 * from hooked payment URLs, lets onResume and closeDialog check whether an order finished.
 * hideClicked keeps onDestroy from sending onCancel once a result has been delivered. Callers set
 * productId, extraParams and paymentCallback before show.
 */
package com.garvevio.opensdk;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.LogUtils;
import com.garvevio.opensdk.util.RequestHelper;
import com.garvevio.opensdk.util.UserHolder;
import com.garvevio.opensdk.util.ViewUtils;

import java.util.Map;
import java.util.Objects;

/**
 * 支付流程，打开网页完成付款
 */
public class PaymentFragment extends WebViewDialogFragment {
    /**
     * Bundle key under which onSaveInstanceState stores paymentUrl, read back in
     * onActivityCreated.
     */
    private static final String DATA_KEY = "data";
    /**
     * URLs containing this path reset orderId and are checked for a hook query parameter.
     */
    private static final String PAYMENT_PATH = "/sdk/pay/payment/";
    private static final int MAX_AUTH_RETRIES = 3;

    /**
     * Static, so it is shared by every instance of this fragment. It is re-read from UserHolder at
     * creation, on reload and before each URL build.
     */
    private static UserManager userManager;
    /**
     * Counts login attempts made by verifyAuthorization, and is reset to 0 once the limit is
     * reached.
     */
    private int authRetries;
    private String productId;
    /**
     * Last path segment of the most recent payment URL that carried hook=1. It is cleared on show
     * and on each payment-path URL.
     */
    private String orderId;
    /**
     * True once the dialog closes after a result is delivered, so onDestroy does not also send
     * onCancel.
     */
    private boolean hideClicked;
    public PaymentCallback paymentCallback;

    private Map<String, Object> extraParams;
    private String errorMessage;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Override
    public boolean handleWebViewCallback(String url, Uri uri, String requestPath) {
        LogUtils.d("onWebViewCallBack url  = " + url);
        if (uri != null && url.contains(PAYMENT_PATH)) {
            orderId = null;
            LogUtils.d("whe hookup has hook = 1: " + uri.getQueryParameter("hook"));
            if ("1".equals(uri.getQueryParameter("hook"))) {
                // For example, requestPath "/sdk/pay/payment/ABC" splits into segments ending in
                // "ABC". Trailing empty segments are dropped by split, so a trailing slash still
                // yields "ABC".
                String[] strings = requestPath.split("/");
                orderId = strings[strings.length - 1];
                LogUtils.d("order id: " + orderId);
            }
        }

        String callbackType = PaymentUrlHelper.getCallbackType(uri);
        switch (callbackType) {
            case "callback_type_payment_google":
                // Stores the selected product and reloads the current paymentUrl. The new
                // productId only affects URLs built later by loadPaymentUrl.
                productId = uri.getQueryParameter("product_id");
                loadUrl(paymentUrl);
                return false;
            case "callback_type_payment_canceled":
                // After onCancel, the break leads to closeDialog(true), which sets hideClicked so
                // onDestroy does not report the cancel a second time.
                if (paymentCallback != null) {
                    paymentCallback.onCancel();
                }
                break;
            case "callback_type_payment_success":
                String errMsg = uri.getQueryParameter("message");
                // A success callback that carries a message is treated as error 10003. With a
                // callback set, the error is reported and the dialog stays open. Without one, the
                // break closes the dialog.
                if (!TextUtils.isEmpty(errMsg)) {
                    ResponseThrowable e = new ResponseThrowable(10003, errMsg);
                    if (paymentCallback != null) {
                        paymentCallback.onError(e.toString());
                        return false;
                    }
                    break;
                }
                showLoading();
                String purchaseId = uri.getQueryParameter("order_id");
                LogUtils.d("purchaseID= " + purchaseId);
                // Success without a message is confirmed by querying the order. Both outcomes
                // close with closeDialog(true) before reporting, so onDestroy adds no onCancel.
                fetchOrderInfo(purchaseId, new GarveVioCallback() {
                    @Override
                    public void onError(String error) {
                        closeDialog(true);
                        ResponseThrowable e = new ResponseThrowable(error);
                        handleError(e);
                        if (paymentCallback != null) {
                            paymentCallback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        closeDialog(true);
                        if (paymentCallback != null) {
                            paymentCallback.onComplete(result);
                        }
                    }
                });
                return true;
            default:
                return false;
        }

        // Reached by the canceled case and by the message-error case when there is no callback.
        closeDialog(true);
        return false;
    }

    private void dismissSafely() {
        try {
            // Dismisses only while visible, and allows state loss. Any exception is printed
            // instead of propagating.
            if (this.isVisible()) {
                this.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleError(final ResponseThrowable responseThrowable) {
        try {

            if (getActivity() != null) {
                errorMessage = responseThrowable.message;
                showError(errorMessage);
                // Code 8001 clears the current user and restarts authorization, and that attempt
                // counts toward MAX_AUTH_RETRIES.
                if (responseThrowable.code == 8001) {
                    if (userManager != null) userManager.setCurrentUser(null);
                    showLoading();
                    verifyAuthorization();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape uses a fixed 520dp width with rounded top corners. Portrait uses MATCH_PARENT
     * and square corners.
     */
    private void applyOrientationLayout(boolean landscape) {
        int width;
        if (landscape) {
            LogUtils.d("ORIENTATION_LANDSCAPE");
            int radius = ViewUtils.dp2px(context, 8.0F);
            headerView.setBackground(ViewUtils.createRoundedDrawable(0xCC000000, radius, radius, 0, 0));
            errorView.setBackground(ViewUtils.createRoundedDrawable(0xCC000000, radius, radius, 0, 0));
            width = ViewUtils.dp2px(context, 520.0F);
        } else {
            LogUtils.d("ORIENTATION_PORTRAIT");
            headerView.setBackgroundColor(Color.parseColor("#CC000000"));
            errorView.setBackgroundColor(Color.parseColor("#CC000000"));
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        // Applies the chosen width with full height.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    protected void loginUser() {
        LogUtils.d("UserId = " + userManager.getUserId());
        // Login runs only when a user id exists; otherwise nothing happens. Success reloads the
        // payment URL if the fragment is still attached. Failure clears the user and shows the
        // error through handleError.
        if (userManager != null && userManager.getUserId() != null) {
            RequestHelper.login(new GarveVioCallback() {
                @Override
                public void onError(String error) {
                    if (userManager != null) userManager.setCurrentUser(null);
                    handleError(new ResponseThrowable(error));
                }

                @Override
                public void onSuccess(String result) {
                    if (getActivity() != null) loadPaymentUrl();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated: " + orderId);
        applyOrientationLayout(landscapeMode);
        userManager = UserHolder.getUserManager();
        // A restored instance reloads the saved URL instead of going through authorization again.
        if (savedInstanceState != null) {
            paymentUrl = savedInstanceState.getString(DATA_KEY);
            loadUrl(paymentUrl);
        } else {
            verifyAuthorization();
        }

        // The retry button logs in again when the user is no longer valid, and otherwise rebuilds
        // and reloads the payment URL.
        actionButton.setOnClickListener(v -> {
            if (canReload()) {
                userManager = UserHolder.getUserManager();
                if (!userManager.isValid()) {
                    loginUser();
                } else {
                    loadPaymentUrl();
                }
            }
        });

        if (getDialog() != null) {
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // While the WebView can go back, the back key navigates history. It consumes both
                // key actions but moves only on ACTION_UP, so one press goes back one page.
                if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) goBack();
                    return true;
                }
                return false;
            });
        }

        hideClicked = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(landscapeMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("paymentCallback = " + paymentCallback + ", hideClicked = " + hideClicked);
        destroyWebView();
        // Any destroy without a delivered result, such as dismissal from outside, is reported as a
        // cancel.
        if (paymentCallback != null && !hideClicked) {
            paymentCallback.onCancel();
        }
        hideClicked = false;
    }

    /**
     * 用户登录时，去获取订单信息，检测支付流程是否已经完成。
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("onResume orderId = " + orderId);
        if (userManager != null && !userManager.isValid()) {
            loginUser();
        }
        // An order id longer than 23 characters, for example one of 24 characters, triggers an
        // order query when returning to the page. A success closes the dialog and completes; an
        // error is only logged.
        if (orderId != null && orderId.length() > 23) {
            fetchOrderInfo(orderId, new GarveVioCallback() {
                @Override
                public void onError(String error) {
                    LogUtils.e("onResume nothing todo: " + error);
                }

                @Override
                public void onSuccess(String result) {
                    closeDialog(true);
                    if (paymentCallback != null) {
                        paymentCallback.onComplete(result);
                    }
                }
            });
        }
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();

        // Back on the root view is handled only on key-up, and goes through cancelPayment, which
        // checks a hooked order before closing.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                LogUtils.d("click up back key");
                cancelPayment();
                return true;
            }
            return false;
        });
    }

    public void setPaymentCallback(PaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    private void loadPaymentUrl() {
        userManager = UserHolder.getUserManager();
        paymentUrl = PaymentUrlHelper.buildPaymentUrl(userManager.getToken(), productId, landscapeMode, extraParams);
        loadUrl(paymentUrl);
    }

    public void fetchOrderInfo(String purchaseId, GarveVioCallback callback) {
        LogUtils.d("getOrderInfo purchaseId = " + purchaseId);
        RequestHelper.getOrderInfo(callback, purchaseId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DATA_KEY, paymentUrl);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Clearing orderId here keeps an order from an earlier showing from being queried on
        // resume or close.
        orderId = null;
        LogUtils.d("in PaymentFragment");
        super.show(manager, tag);
    }

    public void closeDialog(boolean jumpOnCancel) {
        LogUtils.d("in closeDialog jumpOnCancel =" + jumpOnCancel + ", orderId = " + orderId);
        hideClicked = jumpOnCancel;
        // Closing with false and a long-enough orderId queries the order first. On success it
        // completes and sets hideClicked. On error it just dismisses, so onDestroy then reports
        // onCancel.
        if (!jumpOnCancel && orderId != null && orderId.length() > 23) {
            fetchOrderInfo(orderId, new GarveVioCallback() {
                @Override
                public void onError(String error) {
                    LogUtils.e("closeDialog nothing todo: " + error);
                    dismissSafely();
                }

                @Override
                public void onSuccess(String result) {
                    if (paymentCallback != null) {
                        paymentCallback.onComplete(result);
                    }
                    hideClicked = true;
                    dismissSafely();
                }
            });
            return;
        }
        dismissSafely();
    }

    @Override
    public void cancelPayment() {
        closeDialog(false);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    private void verifyAuthorization() {
        LogUtils.d("isValid = " + userManager.isValid() + ", authRetries = " + authRetries + ", productId = " + productId);

        if (userManager.isValid()) {
            loadPaymentUrl();
        } else {
            // With a limit of 3, attempts are made while authRetries is 0, 1 and 2. At 3 the last
            // error, or "Unauthorized" if none, is shown and the counter resets.
            if (authRetries < MAX_AUTH_RETRIES) {
                authRetries++;
                loginUser();
            } else {
                showError(TextUtils.isEmpty(errorMessage) ? "Unauthorized" : errorMessage);
                // The error message is used once and then cleared, so a later failure does not
                // show a stale text.
                errorMessage = null;
                authRetries = 0;
            }
        }
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }
}

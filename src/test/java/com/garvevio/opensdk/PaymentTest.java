/*
 * Tests the GarveVio payment dialog end to end. pay runs through UnionSDK, then waits for a new
 * PaymentFragment under tag "payment" whose WebView has loaded a URL. The page is driven by
 * calling the WebView client's shouldOverrideUrlLoading with server URLs that carry callback_type
 * or hook parameters. Orders are made paid directly on the GarveVioServer for the signed-in user
 * id. Outcomes reach the game's Result: cancel gives code -2 with msg "onCancel", failures give -1
 * with the GarveVio "code:message" in msg.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.dalrevex.sdk.SdkTest;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.garvevio.IAPayService;
import com.garvevio.opensdk.util.UserHolder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PaymentTest extends SdkTest {
    private final UserManager user = UserHolder.getUserManager();

    private PaymentFragment fragment() {
        return (PaymentFragment) activity.getFragmentManager().findFragmentByTag("payment");
    }

    private PaymentFragment pay(Result<JsonObject> result) throws InterruptedException {
        PaymentFragment previous = fragment();
        UnionSDK.getInstance().pay(activity, gems(), result);
        // Comparing against the previous fragment keeps this from returning the dialog of an
        // earlier pay in the same test.
        await(() -> fragment() != previous && fragment().webView != null && shadowOf(fragment().webView).getLastLoadedUrl() != null);
        return fragment();
    }

    private boolean navigate(PaymentFragment fragment, String path) {
        // Calls the client as the WebView would for a navigation; true means the load was stopped.
        return shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, garveVio.getUrl() + path);
    }

    private boolean page(PaymentFragment fragment, String callback) {
        // For example, "canceled" navigates to
        // "<server>/pay?callback_type=callback_type_payment_canceled".
        return navigate(fragment, "/pay?callback_type=callback_type_payment_" + callback);
    }

    private String paidOrder() {
        return garveVio.pay(user.getUserId(), "gem_100").get("purchaseId").getAsString();
    }

    @Test
    public void paidOrderCompletesTracksAndIsConsumed() throws Exception {
        Result<JsonObject> result = new Result<>();
        PaymentFragment fragment = pay(result);
        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        // The loaded URL is the payment page with the user's current token and the product
        // gem_100.
        assertTrue(url.contains("/sdk/pay/payment/?") && url.contains("token=" + user.getToken()) && url.contains("product_id=gem_100"));
        JsonObject order = garveVio.pay(user.getUserId(), "gem_100");
        assertTrue(page(fragment, "success&order_id=" + order.get("purchaseId").getAsString()));
        await(result);
        // Completing a paid order also consumes it on the server, closes the dialog and logs a
        // 4.99 USD purchase event.
        await(() -> order.get("consumed").getAsBoolean());
        assertEquals(1, result.calls);
        assertNull(fragment());
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.startsWith("fb_mobile_purchase 4.99 USD"));

        String token = user.getToken();
        Result<JsonObject> noData = new Result<>();
        // Completing with "{}" directly still gives the game a value and keeps the same token.
        pay(noData).paymentCallback.onComplete("{}");
        assertNotNull(await(noData).value);
        assertEquals(token, user.getToken());
    }

    @Test
    public void unpaidFailedAndCanceledPagesEndThePay() throws Exception {
        Result<JsonObject> unpaid = new Result<>();
        // An order id the server doesn't know ends with code -1 and msg starting "8002:". A
        // message parameter ends as "10003:declined". A cancel gives -2 with one call.
        page(pay(unpaid), "success&order_id=0123456789abcdef0123456789");
        assertEquals(-1, await(unpaid).code);
        assertTrue(unpaid.msg.startsWith("8002:"));

        Result<JsonObject> failed = new Result<>();
        page(pay(failed), "success&message=declined");
        assertEquals(-1, await(failed).code);
        assertEquals("10003:declined", failed.msg);

        Result<JsonObject> canceled = new Result<>();
        page(pay(canceled), "canceled");
        assertEquals(-2, await(canceled).code);
        assertEquals("onCancel", canceled.msg);
        assertEquals(1, canceled.calls);
    }

    @Test
    public void closingTheDialogChecksTheHookedOrder() throws Exception {
        Result<JsonObject> paid = new Result<>();
        PaymentFragment fragment = pay(paid);
        // A hooked order navigation is not intercepted. Clicking the header's first child, the
        // Close button, then finds the order paid and reports success.
        assertFalse(navigate(fragment, "/sdk/pay/payment/" + paidOrder() + "?hook=1"));
        fragment.headerView.getChildAt(0).performClick();
        assertNotNull(await(paid).value);

        Result<JsonObject> unpaid = new Result<>();
        fragment = pay(unpaid);
        // While the WebView has history, the back key goes back in the page once instead of
        // closing the dialog.
        shadowOf(fragment.webView).setCanGoBack(true);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            fragment.getDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(1, shadowOf(fragment.webView).getGoBackInvocations());
        // With an unpaid hooked order, the back key on the view ends the pay as a cancel, and
        // idling afterwards shows no second callback.
        navigate(fragment, "/sdk/pay/payment/0123456789abcdef0123456789?hook=1");
        fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(-2, await(unpaid).code);
        idle();
        assertEquals(1, unpaid.calls);
    }

    @Test
    public void expiredTokenLogsInAgainAndRetryReloadsThePage() throws Exception {
        Result<JsonObject> result = new Result<>();
        PaymentFragment fragment = pay(result);
        String userId = user.getUserId();
        String token = user.getToken();
        // After the server expires the token, the success page fails with an 8001 error, and the
        // SDK logs in again with the same user id and a new token.
        garveVio.expire(token);
        page(fragment, "success&order_id=" + paidOrder());
        assertTrue(await(result).msg.startsWith("8001:"));
        await(() -> user.isValid() && !token.equals(user.getToken()));
        assertEquals(userId, user.getUserId());

        fragment = pay(new Result<>());
        // With the user cleared, Retry on the error panel logs in again and reloads the page with
        // the new token.
        user.setCurrentUser(null);
        fragment.showError("offline");
        fragment.actionButton.performClick();
        await(user::isValid);
        PaymentFragment shown = fragment;
        await(() -> shadowOf(shown.webView).getLastLoadedUrl().contains("token=" + user.getToken()));
    }

    @Test
    public void googleProductIsKeptAndThePageReloads() throws Exception {
        PaymentFragment fragment = pay(new Result<>());
        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        fragment.webView.loadUrl("about:blank");
        // The google callback is not intercepted, and the page is reloaded to its original URL; a
        // later Retry loads a URL with product_id=gem_200.
        assertFalse(page(fragment, "google&product_id=gem_200"));
        assertEquals(url, shadowOf(fragment.webView).getLastLoadedUrl());
        fragment.showError("offline");
        fragment.actionButton.performClick();
        assertTrue(shadowOf(fragment.webView).getLastLoadedUrl().contains("product_id=gem_200"));
    }

    @Test
    public void queryPurchasesConsumesPaidOrders() throws Exception {
        pay(new Result<>());
        JsonObject order = garveVio.pay(user.getUserId(), "gem_100");
        // queryPurchases finds a paid order made on the server and consumes it.
        IAPayService.getInstance().queryPurchases();
        await(() -> order.get("consumed").getAsBoolean());
    }
}

/*
 * Tests the Facebook plugin on the shared SdkTest setup: sign-in through UnionSDK, picture
 * sharing, the friend list, the Facebook debug flag and app-event logging. Results are read from
 * Robolectric shadows of the activity, from toasts, and from lines logged under the
 * "AppEventsLogger" tag. The signIn and share helpers start an action, then pass the request code
 * of the activity the plugin just launched, together with a prepared result Intent, to
 * onActivityResult, as the launched activity's answer would arrive.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.WamStorage;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class PluginFacebookTest extends SdkTest {
    private PluginFacebook facebook;

    @Before
    public void plugin() {
        facebook = PluginFacebook.getInstance();
    }

    /**
     * With facebookLogoutAfterMe, one main-looper task runs after the result and then the Facebook
     * access token is cleared, so the rest of the sign-in sees Facebook logged out.
     */
    private Result<UnionUser> signIn(int resultCode, boolean facebookLogoutAfterMe) throws InterruptedException {
        Result<UnionUser> result = new Result<>();
        UnionSDK.getInstance().signInWithThird(activity, "facebook", result);
        Intent account = new Intent().putExtra("user_id", "fb-7")
                .putExtra("name", "Ann").putExtra("friends", "[{\"id\":\"fb-8\",\"name\":\"Bo\"}]");
        // getNextStartedActivityForResult consumes the recorded launch, so each call pairs with
        // the most recent start.
        facebook.onActivityResult(activity, shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, account);
        if (facebookLogoutAfterMe) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            AccessToken.setCurrentAccessToken(null);
        }
        // Waits until the Result has received any callback, success or failure.
        return await(result);
    }

    private Result<None> share(Intent answer) throws InterruptedException {
        Result<None> result = new Result<>();
        SharePicture picture = new SharePicture();
        // A 4×4 bitmap is the smallest picture that gives share something to send.
        picture.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        facebook.share(activity, picture, result);
        facebook.onActivityResult(activity, shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, answer);
        return await(result);
    }

    private static List<String> events() {
        // Returns the message text of every line logged under the tag, in order.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void facebookSignInReturnsTheUnionUser() throws Exception {
        assertNotNull(signIn(Activity.RESULT_OK, false).value.getUserId());
    }

    @Test
    public void facebookSignInFailures() throws Exception {
        // A canceled Facebook result reaches the game as code -1, and a toast is shown.
        Result<UnionUser> canceled = signIn(Activity.RESULT_CANCELED, false);
        assertEquals(-1, canceled.code);
        assertEquals("Facebook login canceled", ShadowToast.getTextOfLatestToast());

        // Without the Facebook application id, sign-in shows a toast, starts no activity and never
        // calls the Result.
        metaData.remove("com.facebook.sdk.ApplicationId");
        Result<UnionUser> noAppId = new Result<>();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        UnionSDK.getInstance().signInWithThird(activity, "facebook", noAppId);
        idle();
        assertEquals("Facebook Id is not set", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, noAppId.calls);
    }

    @Test
    public void wamGbSignInStoresTheBusinessTokenAndId() throws Exception {
        // With UNION_WAM_GB set to "true", sign-in saves the Facebook business token and id in the
        // WamStorage preferences.
        metaData.putString("UNION_WAM_GB", "true");
        assertNotNull(signIn(Activity.RESULT_OK, false).value);
        SharedPreferences storage = app.getSharedPreferences(WamStorage.NAME, 0);
        assertNotNull(storage.getString("facebook_business_token", null));
        assertEquals("fb-7", storage.getString("facebook_business_id", null));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Even when Facebook is logged out during this second sign-in, the game still gets a user,
        // along with a toast.
        assertNotNull(signIn(Activity.RESULT_OK, true).value);
        assertEquals("Facebook is not logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendListOfTheSignedInUser() throws Exception {
        signIn(Activity.RESULT_OK, false);
        Result<JsonObject> friends = new Result<>();
        facebook.getFriendList(activity, friends);
        // "Bo" comes from the friends JSON put in the sign-in Intent, read back as data[0].name.
        assertEquals("Bo", await(friends).value.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void shareReportsThePostOrCode3685() throws Exception {
        // A post_id in the answer means success. An error_message, or no Intent at all, gives code
        // 3685, with the message passed through as msg.
        assertNotNull(share(new Intent().putExtra("post_id", "post-1")).value);
        Result<None> failed = share(new Intent().putExtra("error_message", "no network"));
        assertEquals(3685, failed.code);
        assertEquals("no network", failed.msg);
        assertEquals(3685, share(null).code);
    }

    @Test
    public void initSdkTurnsOnDebugOnlyForSandboxAndFeature() {
        // initSDK is run twice on the same instance: "sandbox" turns Facebook debug on and
        // "release" turns it off again.
        metaData.putString("UNION_ENV", "sandbox");
        UnionSDK.getInstance().initSDK(app, activity, null);
        assertTrue(FacebookSdk.isDebugEnabled());
        metaData.putString("UNION_ENV", "release");
        UnionSDK.getInstance().initSDK(app, activity, null);
        assertFalse(FacebookSdk.isDebugEnabled());
    }

    @Test
    public void trackEventSendsAliasesTwiceAndRenamesMappedEvents() {
        SDKEventBody body = new SDKEventBody();
        body.facebook = Collections.singletonMap("level_up", "fb_mobile_level_achieved");
        facebook.initActivity(activity, body);
        facebook.trackEvent(activity, "adjustgust_reg");
        facebook.trackEvent(activity, "level_up");
        facebook.trackEvent(activity, "boss_killed");
        assertEquals(4, events().size());
        assertTrue(events().get(0).startsWith("fb_mobile_complete_registration "));
        assertTrue(events().get(1).startsWith("adjustguest_reg "));
        assertTrue(events().get(2).startsWith("fb_mobile_level_achieved "));
        assertTrue(events().get(3).startsWith("boss_killed "));
    }

    @Test
    public void revenueEventsLogAmountCurrencyAndParams() {
        UnionPay pay = new UnionPay();
        pay.setAmount(4.99);
        pay.setCurrency("USD");
        facebook.trackRevenueEvent(activity, "purchase", pay);
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", "gem_100");
        facebook.trackPreRevenueEvent(activity, "checkout", 1.5, "EUR", 0, params);
        SDKSpecialEvent event = new SDKSpecialEvent();
        event.eventName = "first_pay";
        facebook.trackSpecialRevenueEvent(activity, event, params);
        assertTrue(events().get(0).startsWith("fb_mobile_purchase 4.99 USD"));
        assertTrue(events().get(1).startsWith("fb_mobile_purchase 1.5 EUR") && events().get(1).contains("sku=gem_100"));
        assertTrue(events().get(2).startsWith("first_pay ") && events().get(2).contains("first_pay=1"));
    }
}

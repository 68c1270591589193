/*
 * Tests UnionSDK init, third-party sign-in through VK and Google, failures reaching the game's
 * Dispatcher, and logout of the GarveVio session. The signIn helper moves the clock 2 seconds
 * before each sign-in and waits for its first callback.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.facebook.FacebookSdk;
import com.garvevio.opensdk.UserManager;
import com.garvevio.opensdk.util.UserHolder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.UnionServer;

public class UnionSDKTest extends SdkTest {

    private Result<UnionUser> signIn(String type) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Result<UnionUser> result = new Result<>();
        UnionSDK.getInstance().signInWithThird(activity, type, result);
        return await(result);
    }

    @Test
    public void initSdkHoldsTheApplicationAndGarveVioSettingsOpenPay() throws Exception {
        // Init keeps the Application in LifecycleCallback, initializes the Facebook SDK and
        // reports version "3.4.6".
        assertSame(app, LifecycleCallback.CREATE.getApplicationContext());
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("3.4.6", UnionSDK.getInstance().getSdkVersion());

        // With the GarveVio server stopped, pay reports code -1 to the game.
        garveVio.stop();
        Result<JsonObject> offline = new Result<>();
        UnionSDK.getInstance().pay(activity, gems(), offline);
        assertEquals(-1, await(offline).code);

        // After re-initializing without GARVEVIO_URL, the test expects pay to refuse with the
        // toast "init did not succeed".
        metaData.remove("GARVEVIO_URL");
        UnionSDK.getInstance().initSDK(app, activity, null);
        UnionSDK.getInstance().pay(activity, new UnionPay(), new Result<>());
        idle();
        assertEquals("init did not succeed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vkAndGoogleAccountsAreBoundToUnionUsers() throws Exception {
        VK.setAccount("vk-1");
        Result<UnionUser> first = new Result<>();
        // Two sign-ins are started back to back. The first Result gets exactly one call, and the
        // progress dialog has been shown and is then closed.
        UnionSDK.getInstance().signInWithThird(activity, "vk", first);
        UnionSDK.getInstance().signInWithThird(activity, "vk", new Result<>());
        String userId = await(first).value.getUserId();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, first.calls);

        // The same VK account maps to the same union user and a second VK account to another. A
        // Google account with the id "vk-1" still gets a different user.
        assertEquals(userId, signIn("vk").value.getUserId());
        VK.setAccount("vk-2");
        assertNotEquals(userId, signIn("vk").value.getUserId());
        FirebaseAuth.getInstance().setAccount("vk-1");
        assertNotEquals(userId, signIn("google").value.getUserId());
        // The latest sign-in type is cached in a file named by CACHE_KEY_LATEST_LOGIN_TYPE, and
        // here it holds "google".
        File cache = new File(app.getFilesDir(), UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        assertEquals("google", new String(Files.readAllBytes(cache.toPath())));
    }

    @Test
    public void signInFailuresReachTheGame() throws Exception {
        // With no VK account the game gets code -1 and "No VK account"; an empty Firebase account
        // gives code 1001.
        VK.setAccount(null);
        Result<UnionUser> result = signIn("vk");
        assertEquals(-1, result.code);
        assertEquals("No VK account", result.msg);

        FirebaseAuth.getInstance().setAccount("");
        assertEquals(1001, signIn("google").code);

        // A server that is started and then stopped leaves a URL with nothing listening, so
        // sign-in ends in onError with an exception.
        UnionServer gone = new UnionServer();
        gone.stop();
        metaData.putString("UNION_SERVER_URL", gone.getUrl());
        FirebaseAuth.getInstance().setAccount("g-1");
        assertNotNull(signIn("google").error);

        // An unsupported type only shows a toast and never calls the Result.
        Result<UnionUser> twitter = new Result<>();
        UnionSDK.getInstance().signInWithThird(activity, "twitter", twitter);
        idle();
        assertEquals("twitter Login is not support yet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, twitter.calls);
    }

    @Test
    public void logoutDropsTheGarveVioSessionSoPayLogsInAgain() throws Exception {
        UnionPay pay = gems();
        UserManager user = UserHolder.getUserManager();
        // pay logs into GarveVio, so the shared user becomes valid. After logout it is invalid,
        // and the next pay logs in again with a new token.
        UnionSDK.getInstance().pay(activity, pay, new Result<JsonObject>());
        await(user::isValid);
        String token = user.getToken();

        Result<None> logout = new Result<>();
        UnionSDK.getInstance().logout(activity, logout);
        assertNotNull(await(logout).value);
        assertFalse(user.isValid());
        UnionSDK.getInstance().pay(activity, pay, new Result<JsonObject>());
        await(user::isValid);
        assertNotEquals(token, user.getToken());
    }
}

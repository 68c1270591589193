/*
 * Robolectric base for the SDK tests. Before each test it starts a UnionServer and a
 * GarveVioServer, writes their URLs and fixed app ids into the meta-data, builds an Activity, then
 * logs out and runs initSDK. After each test it stops both servers. Result counts every Dispatcher
 * callback and keeps the latest data. The await helpers idle the main looper in 10 ms steps, up to
 * 500 times, until a condition holds, and fail the test if it never does.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.GarveVioServer;
import stubs.server.UnionServer;

/**
 * A game's Activity with the SDK initialized against stand-in servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    // The clock restarts each test while the SDK's singletons live on, so each test starts later.
    private static int tests;
    protected Application app;
    protected Activity activity;
    /**
     * This Bundle object itself becomes the application's meta-data, so puts and removes later in
     * a test change what the application reports.
     */
    protected Bundle metaData = new Bundle();
    protected UnionServer union;
    protected GarveVioServer garveVio;

    /**
     * onSuccess and onFailure both overwrite msg, and calls counts every callback of any kind,
     * which lets tests check that a callback came exactly once.
     */
    public static class Result<T> implements Dispatcher<T> {
        public int calls;
        public String msg;
        public T value;
        public int code;
        public Exception error;

        public void onSuccess(String msg, T result) {
            calls++;
            this.msg = msg;
            value = result;
        }

        public void onFailure(int code, String msg) {
            calls++;
            this.code = code;
            this.msg = msg;
        }

        public void onError(Exception e) {
            calls++;
            error = e;
        }
    }

    @Before
    public void startGame() throws Exception {
        // The first test moves the clock 1 minute and the third 3 minutes, so each test starts
        // later than the one before.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++tests));
        union = new UnionServer();
        garveVio = new GarveVioServer();
        metaData.putString("UNION_SERVER_URL", union.getUrl());
        metaData.putString("GARVEVIO_APP_ID", "game-1");
        metaData.putString("GARVEVIO_URL", garveVio.getUrl());
        metaData.putString("com.facebook.sdk.ApplicationId", "fb-app-1");
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging out before init gives each test a logged-out start, whatever user an earlier
        // test left in the shared singletons.
        UnionSDK.getInstance().logout(activity, null);
        UnionSDK.getInstance().initSDK(app, activity, null);
    }

    @After
    public void stopServers() {
        union.stop();
        garveVio.stop();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling and a 10 ms sleep, so about five seconds of waiting in
        // total.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static <T> Result<T> await(Result<T> result) throws InterruptedException {
        // Any callback, success, failure or error, ends the wait.
        await(() -> result.calls > 0);
        return result;
    }

    /**
     * A fixed product: gem_100 at 4.99 USD, which the tests expect in logged purchase events and
     * payment URLs.
     */
    protected static UnionPay gems() {
        UnionPay pay = new UnionPay();
        pay.setSkuId("gem_100");
        pay.setAmount(4.99);
        pay.setCurrency("USD");
        return pay;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper without waiting for background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

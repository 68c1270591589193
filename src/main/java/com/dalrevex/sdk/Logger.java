/*
 * Logs the arguments as one debug line, formatted like [a, 1], under UnionSDK.TAG.
 */
package com.dalrevex.sdk;

import android.util.Log;

import java.util.Arrays;

public class Logger {
    public static void print(Object... args) {
        Log.d(UnionSDK.TAG, Arrays.toString(args));
    }
}

/*
 * Logs Facebook app events through one logger, first renaming each event through an optional map.
 * Names not in the map pass through unchanged. toBundle turns a parameter map into the Bundle that
 * the Facebook logger takes.
 */
package com.dalrevex.sdk.facebook.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {
    private static volatile TrackEvent INSTANCE;
    private final AppEventsLogger logger;
    private Map<String, String> eventsMap = new HashMap<>();

    private TrackEvent(Context context) {
        logger = AppEventsLogger.newLogger(context.getApplicationContext());
    }

    /**
     * The first caller's context fixes the logger; contexts passed on later calls are ignored.
     */
    public static TrackEvent getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TrackEvent.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TrackEvent(context);
                }
            }
        }
        return INSTANCE;
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        this.eventsMap = eventsMap;
    }

    public void trackEvent(String name, Map<String, Object> params) {
        // Example: with the map {"login":"fb_login"}, trackEvent("login") logs fb_login, while
        // "level" is logged as level.
        String mapped = eventsMap.get(name);
        logger.logEvent(mapped == null ? name : mapped, toBundle(params));
    }

    public static Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is turned into a string, so 3 becomes "3" and a null value becomes
                // "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }
}

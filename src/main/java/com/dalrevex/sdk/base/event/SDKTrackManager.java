/*
 * Fans one purchase out to the Facebook, Firebase and VK plug-ins, always under the event name
 * "purchase". Each plug-in decides what to do with it. PluginFirebase and PluginVK keep
 * PluginBase's empty trackRevenueEvent, so for those two the call does nothing.
 */
package com.dalrevex.sdk.base.event;

import android.content.Context;

import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.bean.UnionPay;

public class SDKTrackManager {
    private static volatile SDKTrackManager INSTANCE;

    private SDKTrackManager() {
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the built instance visible to other
     * threads.
     */
    public static SDKTrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKTrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKTrackManager();
                }
            }
        }
        return INSTANCE;
    }

    public void trackRevenueEvent(Context context, UnionPay pay) {
        PluginFacebook.getInstance().trackRevenueEvent(context, "purchase", pay);
        PluginFirebase.getInstance().trackRevenueEvent(context, "purchase", pay);
        PluginVK.getInstance().trackRevenueEvent(context, "purchase", pay);
    }
}

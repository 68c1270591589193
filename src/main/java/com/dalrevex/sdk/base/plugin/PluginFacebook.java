/*
 * Bridges the SDK's plugin calls to the Facebook integration (UnionFacebook, FacebookShare and
 * TrackEvent) as a lazily created singleton over PluginBase. Nearly every entry point wraps its
 * work in an EnableDoing passed to enableDoing from PluginBase, and reports outcomes through
 * DispatcherManager to the caller's Dispatcher. Login and the friend list both read the Facebook
 * application id from manifest metadata and stop with a toast when it is empty. initApplication is
 * where UnionFacebook.init is called. initActivity loads the event map that TrackEvent uses, and
 * trackEvent renames some SDK event names to Facebook standard names before sending them.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.UnionFacebook;
import com.dalrevex.sdk.facebook.analytics.TrackEvent;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.facebook.share.FacebookShare;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.WamStorage;

import java.util.HashMap;

/**
 * @description facebook插件类
 */
public class PluginFacebook extends PluginBase {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static PluginFacebook INSTANCE;

    private PluginFacebook(Context context) {
        super(context);
    }

    public static PluginFacebook getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (INSTANCE == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating an instance.
                    INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void preLoad(Application application) {
    }

    @Override
    public void initApplication(final Application application, final Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginFacebook", "initApplication doing");
                Context context = application.getApplicationContext();
                MetaData metaData = MetaData.getInstance(context);
                String env = metaData.getValue("UNION_ENV");
                // The flag passed to init is true only when UNION_ENV is sandbox or feature; any
                // other value gives false, and so does null, because equals is called on the
                // literal.
                UnionFacebook.init(context, "sandbox".equals(env) || "feature".equals(env));
            }
        });
    }

    @Override
    public void initActivity(final Activity activity, final SDKEventBody eventBody) {
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // The event map is replaced only when the body carries a non-empty facebook
                // section; a null body or an empty section leaves whatever TrackEvent already
                // holds.
                if (null != eventBody && null != eventBody.facebook && eventBody.facebook.size() > 0) {
                    TrackEvent.getInstance(activity).setEventsMap(eventBody.facebook);
                }
            }
        });
    }

    /**
     * Shares a picture through FacebookShare. Success reaches the dispatcher with an empty None
     * payload, and any failure is reported with code 3685 and the share's message.
     */
    public void share(final Activity activity, final SharePicture param, final Dispatcher<None> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                FacebookShare.getInstance().share(activity, param, new ShareCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, new None());
                    }

                    @Override
                    public void onFailure(String msg) {
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, 3685, msg);
                    }
                });
            }
        });
    }

    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                MetaData metaData = MetaData.getInstance(activity);
                final String appId = metaData.getValue("com.facebook.sdk.ApplicationId");
                // Without a Facebook application id in metadata, sign-in is not started; the user
                // sees a toast and the method returns.
                if (TextUtils.isEmpty(appId)) {
                    Toaster.show(activity, "Facebook Id is not set");
                    return;
                }
                // Decides whether a successful sign-in also fetches a business token and a
                // business id before reporting.
                final boolean isWamGb = MetaData.getInstance(activity).isWamGb();

                FacebookSignIn.SignInCallback signInCallback = new FacebookSignIn.SignInCallback() {
                    public void onSuccess(final String openId, final JsonObject openUserInfo) {
                        if (isWamGb) {
                            // The payload is built before the business requests so that each of
                            // their outcomes reports the same openId and openUserInfo (as a JSON
                            // string); the login counts as successful however these requests end.
                            final JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("openId", openId);
                            jsonObject.addProperty("openUserInfo", openUserInfo.toString());
                            UnionFacebook.requestBusinessToken(activity, openId, openUserInfo, new FacebookSignIn.SignInCallback() {
                                @Override
                                public void onSuccess(String openId, JsonObject openUserInfo) {
                                    // The token is stored only when the response has a
                                    // businessToken field; the business id is requested either
                                    // way.
                                    if (openUserInfo.has("businessToken")) {
                                        WamStorage.setFacebookBusinessToken(activity, openUserInfo.get("businessToken").getAsString());
                                    }
                                    UnionFacebook.requestBusinessId(activity, new FacebookSignIn.FetchAppsCallback() {
                                        @Override
                                        public void onSuccess(String id) {
                                            WamStorage.setFacebookBusinessId(activity, id);
                                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            // A failed business-id fetch shows its message but
                                            // still reports login success, and no id is stored.
                                            Toaster.show(activity, msg);
                                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    // A failed business-token request skips the business-id fetch
                                    // and reports success at once.
                                    DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                                }
                            });
                        } else {
                            // Outside isWamGb, the sign-in result is passed on at once with no
                            // business lookups.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("openId", openId);
                            jsonObject.addProperty("openUserInfo", openUserInfo.toString());
                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                        }
                    }

                    public void onFailure(String msg) {
                        Toaster.show(activity, msg);
                        // Sign-in failure is the only login path that reports failure, with code
                        // -1.
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, msg);
                    }
                };
                UnionFacebook.login(activity, appId, signInCallback);
            }
        });
    }

    public void getFriendList(final Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                MetaData metaData = MetaData.getInstance(activity);
                final String appId = metaData.getValue("com.facebook.sdk.ApplicationId");
                if (TextUtils.isEmpty(appId)) {
                    Toaster.show(activity, "Facebook Id is not set");
                    return;
                }
                // Reuses SignInCallback: the friend data arrives in the openUserInfo argument and
                // becomes the payload, while openId is ignored.
                UnionFacebook.getFriendList(activity, appId, new FacebookSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String openId, JsonObject openUserInfo) {
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "success", openUserInfo);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Toaster.show(activity, errMsg);
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, errMsg);
                    }
                });

            }
        });
    }

    @Override
    public void relationThirdId(Context context, String openId, String union_id) {
    }

    @Override
    public void trackEvent(final Context context, final String name, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Some SDK names are sent twice, once as a Facebook standard event and once as a
                // fixed custom name. For example, adjustgust_reg sends
                // fb_mobile_complete_registration and then adjustguest_reg. Names that are not
                // listed are sent unchanged. A null name throws here, because a String switch
                // calls hashCode.
                switch (name) {
                    case "complete_tutorial":
                        UnionFacebook.trackEvent(context, "fb_mobile_tutorial_completion", params);
                        UnionFacebook.trackEvent(context, "complete_tutorial", params);
                        break;
                    case "complete_registration":
                    case "adjustguest_reg":
                    case "adjustgust_reg":
                        UnionFacebook.trackEvent(context, "fb_mobile_complete_registration", params);
                        UnionFacebook.trackEvent(context, "adjustguest_reg", params);
                        break;
                    case "initiated_checkout":
                    case "open_pay_interface":
                        UnionFacebook.trackEvent(context, "fb_mobile_initiated_checkout", params);
                        UnionFacebook.trackEvent(context, "open_pay_interface", params);
                        break;
                    default:
                        UnionFacebook.trackEvent(context, name, params);
                        break;
                }
            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Passes an empty map rather than null, so UnionFacebook.trackEvent always receives a
        // parameter map.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackRevenueEvent(final Context context, String eventName, final UnionPay pay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only the amount and currency from the pay object are sent; eventName is not
                // forwarded.
                UnionFacebook.trackRevenueEvent(context, pay.getAmount(), pay.getCurrency());
            }
        });
    }

    @Override
    public void trackPreRevenueEvent(final Context context, String eventName, final double amount, final String currency, double value, final HashMap<String, Object> params) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // eventName and value are not forwarded; only amount, currency and params reach
                // UnionFacebook.
                UnionFacebook.trackPreRevenueEvent(context, amount, currency, params);
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(final Context context, final SDKSpecialEvent event, final HashMap<String, Object> params) {

        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                if (event != null) {
                    if (params != null) {
                        // Puts the event's eventName with value 1 into the caller's own map, so
                        // the caller sees that entry afterwards; a null map is forwarded as null.
                        params.put(event.eventName, 1);
                    }
                    UnionFacebook.trackSpecialEvent(context, event, params);
                } else {
                    // A null event sends nothing and is only logged.
                    Log.e("TAG", "facebook trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }

    @Override
    public boolean enable(Context context) {
        return super.enable(context);
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Passes the request code, result code and intent to UnionFacebook unchanged.
                UnionFacebook.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    String clazzName() {
        // Fully qualified name of the Facebook integration class, returned to PluginBase through
        // this override.
        return "com.dalrevex.sdk.facebook.UnionFacebook";
    }
}

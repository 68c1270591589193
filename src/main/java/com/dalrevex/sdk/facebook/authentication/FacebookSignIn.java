/*
 * Facebook login and Graph queries, reported through SignInCallback. login registers its result
 * handler on the given CallbackManager and starts a read-permission login. On success it fetches
 * the user's id and name through graph, so the caller receives Graph JSON rather than the raw
 * login result. graph needs a current access token and reports the token's user id along with the
 * parsed response.
 */
package com.dalrevex.sdk.facebook.authentication;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class FacebookSignIn {

    public interface SignInCallback {
        void onSuccess(String openId, JsonObject openUserInfo);

        void onFailure(String msg);
    }

    public interface FetchAppsCallback {
        void onSuccess(String id);

        void onFailure(String msg);
    }

    public static void login(Activity activity, CallbackManager callbackManager, final SignInCallback callback) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The caller's success fires only after this second request completes.
                graph("me", "id,name", callback);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure, because SignInCallback has no separate cancel
                // case.
                callback.onFailure("Facebook login canceled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
        // Results reach the handler only when the activity result is forwarded to the
        // CallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * A Graph API request of the signed-in user; fields may be null.
     */
    public static void graph(String graphPath, String fields, final SignInCallback callback) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a token, the failure is reported at once on the calling thread and no request is
        // sent.
        if (accessToken == null) {
            callback.onFailure("Facebook is not logged in");
            return;
        }
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, graphPath, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onFailure(response.getError().getMessage());
                } else {
                    // The org.json result is converted to a Gson object through its string form.
                    callback.onSuccess(accessToken.getUserId(), JsonParser.parseString(response.getJSONObject().toString()).getAsJsonObject());
                }
            }
        });
        // With null fields no fields parameter is sent, so the Graph API's default fields are
        // returned.
        if (fields != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);
            request.setParameters(parameters);
        }
        request.executeAsync();
    }
}

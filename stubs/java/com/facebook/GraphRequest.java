package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Graph API request: me, me/friends and me/ids_for_business are
 * answered in-process from the signed-in account, on the main thread.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the calling thread and posts only the callback to the main looper; the SDK sends
     * the request from a background thread.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse answer() {
        try {
            String userId = accessToken.getUserId();
            JSONObject json = new JSONObject();
            switch (graphPath) {
                case "me":
                    json.put("id", userId).put("name", accessToken.account.getString("name"));
                    if (String.valueOf(parameters.getString("fields")).contains("token_for_business")) {
                        // Here token_for_business is a UUID made from application id plus user id,
                        // not Facebook's token.
                        json.put("token_for_business", UUID.nameUUIDFromBytes((accessToken.getApplicationId() + userId).getBytes()));
                    }
                    break;
                case "me/friends":
                    json.put("data", new JSONArray(accessToken.account.getString("friends", "[]")));
                    break;
                case "me/ids_for_business":
                    JSONObject app = new JSONObject().put("id", accessToken.getApplicationId());
                    json.put("data", new JSONArray().put(new JSONObject().put("id", userId).put("app", app)));
                    break;
                default:
                    return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}

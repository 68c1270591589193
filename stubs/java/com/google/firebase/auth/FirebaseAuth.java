package com.google.firebase.auth;

import android.app.Activity;

/**
 * Stand-in for Firebase's Google sign-in, a service that can't be had here: signInWithGoogle
 * answers with the account that was handed to setAccount, and fails when there is none.
 */
public class FirebaseAuth {
    public interface SignInCallback {
        void onSuccess(String uid);

        void onFailure(String msg);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String uid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void setAccount(String uid) {
        this.uid = uid;
    }

    public void signInWithGoogle(Activity activity, SignInCallback callback) {
        if (uid == null) {
            callback.onFailure("No Google account");
        } else {
            callback.onSuccess(uid);
        }
    }
}

/*
 * Shares one photo through the Facebook share dialog, using a lazily built singleton. The result
 * handler is registered on UnionFacebook's shared CallbackManager, so the callback runs only after
 * activity results reach UnionFacebook.onActivityResult. Success passes on the post id, while
 * cancel and error both become failures.
 */
package com.dalrevex.sdk.facebook.share;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dalrevex.sdk.facebook.UnionFacebook;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;

public class FacebookShare {
    private static volatile FacebookShare INSTANCE;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (INSTANCE == null) {
            synchronized (FacebookShare.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacebookShare();
                }
            }
        }
        return INSTANCE;
    }

    public void share(Activity activity, SharePicture picture, final ShareCallback callback) {
        // A new dialog is made on each call, bound to the given activity.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(UnionFacebook.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onFailure("Facebook share canceled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
        // The bitmap from SharePicture is used as is, so it must be set before sharing.
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(picture.getBitmap()).build());
    }
}

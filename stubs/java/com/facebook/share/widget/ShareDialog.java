package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's share dialog: starts the share activity for a result, whose
 * Intent carries post_id, or error_message for a failure; any other result is a cancel.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error_message")) {
                callback.onError(new FacebookException(data.getStringExtra("error_message")));
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
            }
        });
    }

    public void show(SharePhotoContent content) {
        Intent intent = new Intent("com.facebook.SHARE").putExtra("photo", content.getPhotos().get(0));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

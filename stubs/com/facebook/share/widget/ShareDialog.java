// Stand-in for the Facebook SDK's ShareDialog: posts a link (needs a content URL) or photos (each
// needs a bitmap) as a new post and reports its id, or the error, to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC
    }

    static final int REQUEST_CODE = 64207;
    private static int lastPostId;
    private CallbackManagerImpl callbackManager;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager = (CallbackManagerImpl) manager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                }
            }
        });
    }

    /**
     * Mode and the activity are ignored and no dialog shows: the result goes straight to
     * postResult, and only when registerCallback ran first.
     */
    public void show(ShareContent content, Mode mode) {
        Intent data = new Intent();
        String error = null;
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            if (link.getContentUrl() == null) {
                error = "a link share needs a content URL";
            } else {
                Log.i("FacebookStandIn", "post " + (lastPostId + 1) + ": " + link.getContentTitle()
                        + " " + link.getContentUrl());
            }
        } else {
            SharePhotoContent photos = (SharePhotoContent) content;
            for (SharePhoto photo : photos.getPhotos()) {
                if (photo.getBitmap() == null) {
                    error = "a photo share needs a bitmap";
                }
            }
            if (photos.getPhotos().isEmpty()) {
                error = "a photo share needs a photo";
            }
        }
        if (error != null) {
            data.putExtra("error", error);
        } else {
            // Ids are a per-process counter starting at 1, not post ids from Facebook.
            data.putExtra("post_id", String.valueOf(++lastPostId));
        }
        if (callbackManager != null) {
            callbackManager.postResult(REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }
}

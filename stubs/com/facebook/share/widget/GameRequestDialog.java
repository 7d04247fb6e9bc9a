// Stand-in for the Facebook SDK's GameRequestDialog: the request goes to the friends chosen in
// chosenRecipients (set by a test; none by default), reported as the result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    /** The friends the user picks in the next request dialogs (assign a new list). */
    public static List<String> chosenRecipients = new ArrayList<>();
    static final int REQUEST_CODE = 64208;
    private CallbackManagerImpl callbackManager;

    public GameRequestDialog(Activity activity) {
    }

    public static class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
        callbackManager = (CallbackManagerImpl) manager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                callback.onSuccess(new Result(data.getStringArrayListExtra("to")));
            }
        });
    }

    public void show(GameRequestContent content) {
        Log.i("FacebookStandIn", "game request \"" + content.getMessage() + "\" to " + chosenRecipients);
        Intent data = new Intent();
        data.putStringArrayListExtra("to", new ArrayList<>(chosenRecipients));
        if (callbackManager != null) {
            callbackManager.postResult(REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }
}

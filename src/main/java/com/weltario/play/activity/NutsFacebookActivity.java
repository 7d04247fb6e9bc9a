/*
 * Runs one Facebook action for the game SDK and then closes itself. onCreate either starts binding
 * a Facebook account to the current user or makes sure a Facebook login exists, reusing a valid
 * token or logging in with the public profile permission. It then calls showFacebookUI, which
 * reads the stored FacebookConfig row "1" and uses its TAG to pick a game request, a link share or
 * a photo share. Every dialog registers on one CallbackManager, which onActivityResult feeds. Each
 * outcome goes to the SDK's Facebook callback as onSuccess, onCancel or onFail, and most outcomes
 * then finish the activity.
 */
package com.weltario.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.support.NutsLoginSupport;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NutsFacebookActivity extends BaseActivity {
    /**
     * Shared by the login, bind, share and game request flows. Their results arrive only because
     * onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set by showFacebookUI. The share methods read it, so they must run after it.
     */
    private FacebookConfig facebookConfig;
    /**
     * Bitmap decoded from the configured local file for a photo share.
     */
    private Bitmap bitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NutsGameUtils.FullScreen(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // The static bind flag sends control to the bind flow instead of a plain login.
        // FacebookBind clears the flag once Facebook returns the user info.
        if (NutsConstant.isNUtsBindFacebook) {
            FacebookBind(this);
            Log.d("TAG", "FacebookBind");
        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A still valid token is wrapped in a LoginResult and passed straight to the login
            // callback. This skips the login dialog and runs showFacebookUI at once, and the
            // return keeps the login below from starting.
            if (accessToken != null && !accessToken.isExpired()) {
                LoginResult result = new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions());
                fblogincb.onSuccess(result);
                return;
            }
            LoginManager instance = LoginManager.getInstance();
            instance.registerCallback(callbackManager, fblogincb);
            instance.logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from the forwarded result are caught and dropped. The superclass sees the
        // result only when no callback manager exists.
        if (callbackManager != null) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void showFacebookUI() {
        facebookConfig = DBManager.getInstance(this).getDao(FacebookConfig.class).queryById("1");
        // A missing row or a null TAG ends with onFail. Otherwise NUTS_FACEBOOK_INVITE opens the
        // game request dialog, NUTS_FACEBOOK_SHARE opens a link share and
        // NUTS_FACEBOOK_SHARE_PHOTO opens a photo share.
        if (facebookConfig == null || facebookConfig.getTAG() == null) {
            NutsGameSDK.getNutsFacebookCallback().onFail();
            finish();
        } else if (facebookConfig.getTAG().equals("NUTS_FACEBOOK_INVITE")) {
            FacebookInviteWinthData();
        } else if (facebookConfig.getTAG().equals("NUTS_FACEBOOK_INVITE_DATA")) {
            FacebookInvite();
        } else if (facebookConfig.getTAG().equals("NUTS_FACEBOOK_SHARE")) {
            FacebookShare();
        } else if (facebookConfig.getTAG().equals("NUTS_FACEBOOK_SHARE_PHOTO")) {
            FacebookSharePhoto();
        }

    }

    /**
     * Handles the login outcome. Success moves on to the configured action, while cancel or error
     * closes the activity and reports onCancel or onFail.
     */
    private FacebookCallback<LoginResult> fblogincb = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            showFacebookUI();
        }

        @Override
        public void onCancel() {
            finish();
            NutsGameSDK.getNutsFacebookCallback().onCancel();
        }

        @Override
        public void onError(FacebookException exception) {
            finish();
            NutsGameSDK.getNutsFacebookCallback().onFail();
        }
    };

    /**
     * Logs in through NutsLoginSupport. When Facebook returns the id and token, sends the token
     * and the stored user's ticket to the server to link the two accounts, with a progress dialog
     * shown meanwhile.
     */
    private void FacebookBind(final Activity activity) {
        final NutsSharePrefence sharedPreferencesUtils = new NutsSharePrefence(activity);
        final NutsLoginSupport loginSupport = new NutsLoginSupport(activity);
        loginSupport.setFacebookInfoCallback(new NutsUserFragment.FacebookInfo() {
            @Override
            public void info(String id, String accessToken) {
                // Cleared first so that a later start of this activity does a plain login instead
                // of binding again.
                NutsConstant.isNUtsBindFacebook = false;
                final UserConfig userConfig = DBManager.getInstance()
                        .getDao(UserConfig.class)
                        .queryById("1");
                // Without a stored user row, no bind request is sent.
                if (userConfig != null) {
                    NutsGameUtils.showProgrssDialog(activity, false,
                            NutsLangConfig.getInstance().findMessage("50"));
                    NutsGameSDK.getInstance().NUtsBindFacebook(new JsonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The "faceBookBind" preference is emptied on every server reply,
                            // success or not, and also on network failure.
                            sharedPreferencesUtils.saveString("faceBookBind", "");
                            SucessBean sucessBean = NutsGameUtils.getInstance()
                                    .StringToBaen(response, SucessBean.class);
                            NutsGameUtils.hideProgressDialog();
                            // Code 1 means bound: the user type becomes NUTS_USER_FACEBOOK and is
                            // saved. Code -8 also saves that user type but reports onFail with
                            // message "51". Code -29 reports the Facebook account as already used.
                            // Any other code is shown through showServiceInfo.
                            if (sucessBean.getCode() == 1) {
                                NutsToast.getInstence().ToastShow(activity,
                                        NutsLangConfig.getInstance().findMessage("bindFacebookSucess"), 3);
                                NutsGameSDK.getNutsFacebookCallback().onSuccess(null);
                                userConfig.setUserType("NUTS_USER_FACEBOOK");
                                DBManager.getInstance(activity).getDao(UserConfig.class).newOrUpdate(userConfig);
                                finish();
                            } else if (sucessBean.getCode() == -8) {
                                userConfig.setUserType("NUTS_USER_FACEBOOK");
                                DBManager.getInstance(activity).getDao(UserConfig.class).newOrUpdate(userConfig);
                                NutsGameSDK.getNutsFacebookCallback().onFail();
                                NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("51"), 3);
                                finish();
                            } else if (sucessBean.getCode() == -29) {
                                NutsGameSDK.getNutsFacebookCallback().onFail();
                                NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("thirdUsed"), 3);
                                finish();
                            } else {
                                NutsGameSDK.getNutsFacebookCallback().onFail();
                                NutsGameUtils.showServiceInfo(activity, sucessBean.getCode());
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            sharedPreferencesUtils.saveString("faceBookBind", "");
                            finish();
                            NutsGameSDK.getNutsFacebookCallback().onFail();
                            NutsGameUtils.hideProgressDialog();
                            NutsToast.getInstence().ToastShow(activity,
                                    NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                        }
                    }, accessToken, userConfig.getTicket(), "facebook");
                }
            }
        });
        // Starts the login whose info callback above performs the bind. Its results arrive through
        // callbackManager.
        loginSupport.NutsFacebokLogin(callbackManager);
    }

    private void FacebookInvite() {

    }

    private void FacebookSharePhoto() {

        // Reads the image from the configured local path. Any open or decode error only prints a
        // stack trace and leaves bitmaps null, which the check below handles. The finally block
        // closes the stream whether or not decoding worked.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(facebookConfig.getBitmapLocal());
            bitmaps = BitmapFactory.decodeStream(fis);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both a missing file and data that can't be decoded end here with onFail.
        if (bitmaps == null) {
            Log.d("facebook", "FacebookShareError:bitmap is null");
            NutsGameSDK.getNutsFacebookCallback().onFail();
            finish();
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                NutsGameSDK.getNutsFacebookCallback().onSuccess(null);
                finish();
            }

            @Override
            public void onCancel() {
                NutsGameSDK.getNutsFacebookCallback().onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                NutsLogger.d("FacebookException:" + error.toString());
                NutsGameSDK.getNutsFacebookCallback().onFail();
                finish();

            }
        });
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmaps)
                .build();


        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // AUTOMATIC lets the Facebook SDK choose how the share dialog is shown.
        shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);

    }

    /**
     * Shares the Bitmap passed in as the photo. It also decodes the configured file into bitmaps,
     * so facebookConfig must already be loaded, or reading its path throws a NullPointerException.
     */
    public void FacebookSharePhoto(Bitmap bitmap) {
        bitmaps = BitmapFactory.decodeFile(facebookConfig.getBitmapLocal());
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                NutsGameSDK.getNutsFacebookCallback().onSuccess(null);
                finish();
            }

            @Override
            public void onCancel() {
                NutsGameSDK.getNutsFacebookCallback().onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                NutsLogger.d("FacebookException:" + error.toString());
                NutsGameSDK.getNutsFacebookCallback().onFail();
                finish();

            }
        });
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();


        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

    }


    /**
     * Shares a link whose title, description, image URL and target URL all come from
     * facebookConfig. Uri.parse turns the image and target strings into Uris.
     */
    private void FacebookShare() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                NutsLogger.d("facebookShare:onSuccess-->" + result.getPostId());
                NutsGameSDK.getNutsFacebookCallback().onSuccess(null);
                finish();
            }

            @Override
            public void onCancel() {
                NutsLogger.d("facebookShare:onCancel");
                NutsGameSDK.getNutsFacebookCallback().onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                NutsLogger.d("facebookShare:onError");
                NutsGameSDK.getNutsFacebookCallback().onFail();
                finish();
            }
        });
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(facebookConfig.getFacebookShareTitle())
                .setContentDescription(facebookConfig.getFacebookShareDescription())
                .setImageUrl(Uri.parse(facebookConfig.getFacebookShareImage()))
                .setContentUrl(Uri.parse(facebookConfig.getFacebookShareLink()))
                .build();
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

    }

    /**
     * Opens a game request with a fixed message. On success it reports only the recipients not
     * already recorded in the "mysqlss" preference list and adds those new ones to that list.
     */
    private void FacebookInviteWinthData() {

        GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
        gameRequestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {

                        Bundle b = new Bundle();
                        List<Map<String, String>> info = NutsSharePrefence
                                .getInfo(getApplicationContext(), "mysqlss");
                        List<String> requestRecipients = result.getRequestRecipients();

                        List<Map<String, String>> newIds = new ArrayList<>();

                        /*
                         * 去重
                         */
                        for (int j = 0; j < info.size(); j++) {
                            // Each stored id is matched against the text form of the recipient
                            // list and then removed from the list itself. Example: recipients [a,
                            // b] with stored [{id=a}] leave [b], so info becomes [a, b] and
                            // FriendArr holds only b.
                            String id = info.get(j).get("id");
                            if (requestRecipients.toString().contains(id)) {
                                requestRecipients.remove(id);
                            }
                        }

                        for (int i = 0; i < requestRecipients.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("id", requestRecipients.get(i));
                            newIds.add(map);
                        }

                        /*
                         * 将新的ID加入到Info中
                         */
                        info.addAll(newIds);
                        // Saved before reporting, so the next request treats these ids as already
                        // sent.
                        NutsSharePrefence.saveInfo(getApplicationContext(), "mysqlss", info);

                        String[] nutsrequstarr = requestRecipients
                                .toArray(new String[requestRecipients.size()]);
                        // The host game reads the new recipient ids from the Bundle key
                        // "FriendArr".
                        b.putStringArray("FriendArr", nutsrequstarr);
                        NutsGameSDK.getNutsFacebookCallback().onSuccess(b);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        NutsGameSDK.getNutsFacebookCallback().onCancel();
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        NutsGameSDK.getNutsFacebookCallback().onFail();
                        finish();
                    }


                });
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("come play with me")
                .build();
        gameRequestDialog.show(content);
    }


}

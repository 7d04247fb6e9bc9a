package com.weltario.play.support;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;

import java.util.Arrays;
import java.util.UUID;

/**
 * Guest and Facebook sign-in, and what every accepted login does: the account is stored as
 * UserConfig row "1", tracked and handed to the login callback.
 */
public class NutsLoginSupport {
    /** A login answer; data holds ticket, userID and username. */
    public static class LoginBean extends SucessBean {
        private UserConfig data;

        public UserConfig getData() {
            return data;
        }
    }

    private final Activity activity;
    /** The AR flow runs on the game's activity, which a login must not close. */
    private final boolean noScreen;
    private NutsUserFragment.FacebookInfo facebookInfo;

    public NutsLoginSupport(Activity activity) {
        this(activity, false);
    }

    public NutsLoginSupport(Activity activity, boolean noScreen) {
        this.activity = activity;
        this.noScreen = noScreen;
    }

    /** With this set, a Facebook sign-in goes to info instead of logging in. */
    public void setFacebookInfoCallback(NutsUserFragment.FacebookInfo info) {
        facebookInfo = info;
    }

    public void NutsGuestLogin(String deviceId) {
        NutsGameSDK.getInstance().GuestLogin(loginCallback("NUTS_USER_GUEST", deviceId), deviceId);
    }

    public void NutsFacebokLogin(CallbackManager callbackManager) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                if (facebookInfo != null) {
                    facebookInfo.info(token.getUserId(), token.getToken());
                } else {
                    UserConfig user = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
                    NutsGameSDK.getInstance().NUtsOauthOnter(loginCallback("NUTS_USER_FACEBOOK", token.getUserId()),
                            user == null ? "" : user.getTicket(), token.getToken());
                }
            }

            @Override
            public void onCancel() {
                // The bind path's screen has nothing else to show; the login page stays.
                if (facebookInfo != null) {
                    NutsConstant.isNUtsBindFacebook = false;
                    activity.finish();
                    NutsGameSDK.getNutsFacebookCallback().onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                if (facebookInfo != null) {
                    NutsConstant.isNUtsBindFacebook = false;
                    activity.finish();
                    NutsGameSDK.getNutsFacebookCallback().onFail();
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * The answer to a login request of userType: an accepted one is stored with how (name, device
     * id or Facebook id) and reported, and closes the screen; a refusal is explained and reported.
     */
    public JsonCallback loginCallback(final String userType, final String how) {
        return new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                LoginBean bean = NutsGameUtils.getInstance().StringToBaen(result, LoginBean.class);
                if (bean.getCode() == 1) {
                    UserConfig user = bean.getData();
                    user.setId("1");
                    user.setUserType(userType);
                    setHow(user, how);
                    DBManager.getInstance().getDao(UserConfig.class).newOrUpdate(user);
                    report(activity, user);
                    if (!noScreen) {
                        activity.finish();
                    }
                } else {
                    NutsGameUtils.showServiceInfo(activity, bean.getCode());
                    if (NutsGameSDK.getNutsLoginCallback() != null) {
                        NutsGameSDK.getNutsLoginCallback().onFail();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                if (NutsGameSDK.getNutsLoginCallback() != null) {
                    NutsGameSDK.getNutsLoginCallback().onFail();
                }
            }
        };
    }

    /** Records how the user logged in last: only the field of its type is set. */
    public static void setHow(UserConfig user, String how) {
        user.setNutsLogin("NUTS_USER_NUTS".equals(user.getUserType()) ? how : null);
        user.setGuestLogin("NUTS_USER_GUEST".equals(user.getUserType()) ? how : null);
        user.setFacebookLogin("NUTS_USER_FACEBOOK".equals(user.getUserType()) ? how : null);
        user.setLogout(false);
    }

    /** Tracks the login of the stored user and hands it to the login callback. */
    public static void report(Activity activity, UserConfig user) {
        Track_Login(activity, user);
        new NutsSharePrefence(activity).saveString("NutsLogOut", "");
        NutsSDKConfig.setUserid(user.getUserID());
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_ID", user.getUserID() + "");
        bundle.putString("NUTS_USER_TYPE", user.getUserType());
        bundle.putString("NUTS_USER_TICKET", user.getTicket());
        if (NutsGameSDK.getNutsLoginCallback() != null) {
            NutsGameSDK.getNutsLoginCallback().onSuccess(bundle);
        }
    }

    public static void Track_Login(Activity activity, UserConfig user) {
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        bean.setTime(System.currentTimeMillis() / 1000);
        bean.setMachineId(Installations.id(activity));
        bean.setUserid(user.getUserID());
        bean.setTrackData(user.getUserType());
        bean.setAction("Track_Login");
        NutsTracking.tracking(bean);
    }
}

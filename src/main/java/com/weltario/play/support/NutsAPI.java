/*
 * Wraps each server endpoint as a method that turns its arguments into name-value pairs and hands
 * them to post, which sends one form POST through xUtils. Every request carries the same four
 * fields, read from NutsSDKConfig at call time, so a changed token or language applies to the next
 * request. Results return only through the JsonCallback: the body text on success, and an
 * exception on error or cancellation.
 */
package com.weltario.play.support;

import android.content.Context;

import com.weltario.play.callback.JsonCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.text.ParseException;

/**
 * The Nuts server's requests. Each one posts its arguments, with the client id, key and token of
 * NutsSDKConfig, to NutsSDKConfig's server address under the request's name, and hands the answer
 * to the callback on the main thread.
 */
public class NutsAPI {
    /**
     * Read only by NUtsInit, for the package name.
     */
    private final Context mContext;

    public NutsAPI(Context context) {
        mContext = context;
    }

    /**
     * keyValues: name, value, name, value...
     */
    static void post(String name, final JsonCallback callback, Object... keyValues) {
        RequestParams params = new RequestParams(NutsSDKConfig.getServerUrl() + "/" + name);
        params.addBodyParameter("client_id", NutsSDKConfig.getClientId());
        params.addBodyParameter("client_key", NutsSDKConfig.getClientKey());
        params.addBodyParameter("token", NutsSDKConfig.getToken());
        params.addBodyParameter("language", NutsSDKConfig.getLanguage());
        // Walks the pairs two at a time. An odd count makes keyValues[i + 1] run past the end and
        // throw, and a name that is not a String fails its cast.
        for (int i = 0; i < keyValues.length; i += 2) {
            // String.valueOf turns userid 42 into the field "42" and a null value into the text
            // "null".
            params.addBodyParameter((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        // Goes through NutsLogger.d, so it prints only in debug mode.
        NutsLogger.d("NutsAPI", name + " " + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A Throwable that is not an Exception, such as an Error, is wrapped so the
                // callback receives an Exception either way.
                callback.onFailure(ex instanceof Exception ? (Exception) ex : new Exception(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is reported as a failure, passing the CancelledException
                // itself.
                callback.onFailure(cex);
            }

            // Left empty because success or failure has already been reported.
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the host app's package name along with the common fields.
     */
    public void NUtsInit(JsonCallback callback) {
        post("NUtsInit", callback, "package", mContext.getPackageName());
    }

    public void NutsSignUp(JsonCallback callback, String username, String pw, String replypw) {
        post("NutsSignUp", callback, "username", username, "password", pw, "replypw", replypw);
    }

    /**
     * The throws clause makes callers handle ParseException, though post declares no checked
     * exception.
     */
    public void PushLog(JsonCallback callback, int userid, String data) throws ParseException {
        post("PushLog", callback, "userid", userid, "data", data);
    }

    public void NUtsLogin(JsonCallback callback, String username, String pw) {
        post("NUtsLogin", callback, "username", username, "password", pw);
    }

    public void NUtsGustLogin(JsonCallback callback, String guid) {
        post("NUtsGustLogin", callback, "guid", guid);
    }

    public void backendaccountexist(JsonCallback callback, String array) {
        post("backendaccountexist", callback, "array", array);
    }

    /**
     * Posts the guest client id under guest_client_id, with the caller's time and sign unchanged.
     */
    public void getGuestInfo(JsonCallback callback, String clientId, String time, String sign) {
        post("getGuestInfo", callback, "guest_client_id", clientId, "time", time, "sign", sign);
    }

    public void NUtsBindEmialCode(JsonCallback callback, String mail, String type) {
        post("NUtsBindEmialCode", callback, "email", mail, "type", type);
    }

    public void backendResetPasswordByCode(JsonCallback callback, String email, String code, String userpw) {
        post("backendResetPasswordByCode", callback, "email", email, "code", code, "password", userpw);
    }

    public void NUtsBindEmial(JsonCallback callback, String username, String pw, String email) {
        post("NUtsBindEmial", callback, "username", username, "password", pw, "email", email);
    }

    public void NutsGuestBind(JsonCallback callback, String userid, String username, String pw, String replypw) {
        post("NutsGuestBind", callback, "userid", userid, "username", username, "password", pw, "replypw", replypw);
    }

    public void NutsFacebookBind(JsonCallback callback, String username, String pw, String replypw, String ticket) {
        post("NutsFacebookBind", callback, "username", username, "password", pw, "replypw", replypw, "ticket", ticket);
    }

    public void NutsBindFacebook(JsonCallback callback, String accessToken, String ticket, String platform) {
        post("NutsBindFacebook", callback, "access_token", accessToken, "ticket", ticket, "platform", platform);
    }

    public void NutsUserBalance(JsonCallback callback, String userId) {
        post("NutsUserBalance", callback, "userid", userId);
    }

    /**
     * Sends only the four common fields.
     */
    public void thirdProductList(JsonCallback callback) {
        post("thirdProductList", callback);
    }

    /**
     * productId is an int and goes out as decimal text, like every other value.
     */
    public void NutsVietnamRecharge(JsonCallback callback, String serverId, String itemId, String expram, String message,
                                    String serial, String pin, int productId, String ticket) {
        post("NutsVietnamRecharge", callback, "server_id", serverId, "item_id", itemId, "expram", expram,
                "message", message, "serial", serial, "pin", pin, "product_id", productId, "ticket", ticket);
    }

    /**
     * The third-party token is sent as third_token beside the ticket.
     */
    public void NUtsOauthOnter(JsonCallback callback, String ticket, String token) {
        post("NUtsOauthOnter", callback, "ticket", ticket, "third_token", token);
    }

    public void backendResetPasswordEmailSend(JsonCallback callback, String email) {
        post("backendResetPasswordEmailSend", callback, "email", email);
    }

    public void getProductInfo(JsonCallback callback, String ticket, String productId) {
        post("getProductInfo", callback, "ticket", ticket, "product_id", productId);
    }

    public void getapplyGoogleIap(JsonCallback callback, String ticket, String productId, String serverId, String gameExt) {
        post("getapplyGoogleIap", callback, "ticket", ticket, "product_id", productId, "server_id", serverId,
                "game_ext", gameExt);
    }

    /**
     * NotifyGoogle and NotifySubs send the same order field to different endpoints.
     */
    public void NotifyGoogle(JsonCallback callback, String order) {
        post("NotifyGoogle", callback, "order", order);
    }

    public void NotifySubs(JsonCallback callback, String order) {
        post("NotifySubs", callback, "order", order);
    }

    public void PushInvite(JsonCallback callback, String inviteId, String purl) {
        post("PushInvite", callback, "invite_id", inviteId, "purl", purl);
    }

    public void InviteInfo(JsonCallback callback, String guestId) {
        post("InviteInfo", callback, "guest_id", guestId);
    }

    /**
     * bonus is sent as decimal text, so 5 becomes "5".
     */
    public void InviteBonus(JsonCallback callback, String uuid, int bonus) {
        post("InviteBonus", callback, "uuid", uuid, "bonus", bonus);
    }
}

/*
 * Static helpers used across the SDK's flows and screens. The tracking helpers build a
 * TrackingBean with a fresh UUID action id, the time in whole seconds and the Installations id,
 * then hand it to NutsTracking.tracking. A static field keeps one progress dialog at a time, and
 * showing a new one first hides the old one. The screen helpers open NutsLoginActivity, either
 * plainly or on a named page.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.support.NutsTracking;

import java.util.UUID;

/**
 * Helpers shared by the SDK's flows and screens.
 */
public class NutsGameUtils {
    /**
     * Made on the first getInstance call; it is needed only for StringToBaen, the one instance
     * method here.
     */
    private static NutsGameUtils instance;
    /**
     * The only reference to the dialog on screen; losing it would leave that dialog showing with
     * nothing to dismiss it.
     */
    private static ProgressDialog progressDialog;

    public static NutsGameUtils getInstance() {
        if (instance == null) {
            instance = new NutsGameUtils();
        }
        return instance;
    }

    public <T> T StringToBaen(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public static void showProgrssDialog(Activity activity, boolean cancelable, String message) {
        // Hiding first keeps a second call from stacking dialogs and dropping the reference to the
        // first one.
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog was no longer showing, so a repeated hide does nothing.
            progressDialog = null;
        }
    }

    public static void FullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Tells the player what an error code of the server means.
     */
    public static void showServiceInfo(Activity activity, int code) {
        // The code is turned into text to serve as the lookup key, e.g. 1003 looks up "1003"; type
        // 4 makes it a long toast.
        NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage(String.valueOf(code)), 4);
    }

    /**
     * Marks the SDK event as recorded and sends it to the server once.
     */
    public static void savaSDKEnentInto(Context context, int event) {
        // The event number is stored as text under CheckInit before the record is sent, e.g. event
        // 2 is kept as "2".
        new NutsSharePrefence(context).saveString("CheckInit", String.valueOf(event));
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        // Integer division drops the milliseconds, e.g. 5,999 ms since the epoch becomes 5 s.
        bean.setTime(System.currentTimeMillis() / 1000);
        bean.setMachineId(Installations.id(context));
        bean.setTrackData(String.valueOf(event));
        bean.setAction("Track_Init");
        NutsTracking.tracking(bean);
    }

    /**
     * The SDK's texts follow NutsSDKConfig's language; without one, the stored config's is taken.
     */
    public static void initLanguage(Activity activity) {
        // Only an empty or blank language is filled, and only when DBManager exists; a language
        // already set is never replaced.
        if (StringUtils.isEmptyString(NutsSDKConfig.getLanguage()) && DBManager.getInstance() != null) {
            // The config is the row with id "1"; when that row is absent, the language stays
            // empty.
            SDKConfig config = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
            if (config != null) {
                NutsSDKConfig.setLanguage(config.getApp_language());
            }
        }
    }

    /**
     * AIHelp's language code for one of the SDK's language codes; English for any other.
     */
    public static String getAIHelpLanguage(String language) {
        // Checked before the switch, because switching on a null String throws
        // NullPointerException.
        if (language == null) {
            return "en";
        }
        // Matching is exact and case-sensitive, e.g. "zh_hk" gives "zh_TW" but "ZH_HK" falls
        // through to the default.
        switch (language) {
            case "zh_cn":
                return "zh_CN";
            case "zh_hk":
                return "zh_TW";
            case "tr":
                return "tr";
            case "th_th":
                return "th";
            case "vi_vn":
                return "vi";
            case "jp":
                return "ja";
            case "kr":
                return "ko";
            case "br":
                return "pt";
            case "it":
                return "it";
            case "by":
                return "ru";
            case "ar_ar":
                return "ar";
            case "idn":
                return "id";
            case "fr":
                return "fr";
            case "sp":
                return "es";
            case "deu":
                return "de";
            default:
                return "en";
        }
    }

    /**
     * Sends the login record of the user to the server.
     */
    public static void trackingAgain(boolean isNew, Activity activity, int userId) {
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        bean.setTime(System.currentTimeMillis() / 1000);
        bean.setMachineId(Installations.id(activity));
        bean.setUserid(userId);
        // isNew chooses the track data: "new" when true, "again" otherwise.
        bean.setTrackData(isNew ? "new" : "again");
        bean.setAction("Track_Login_Again");
        NutsTracking.tracking(bean);
    }

    public static void showInfoDialog(Activity activity, String message, String button, final NutsDialogInfoCallback callback) {
        // Not cancelable, so back can't close it; the callback is reached only through the button,
        // and always with true.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onResult(true);
                    }
                })
                .show();
    }

    /**
     * Sends an error message to the server's log.
     */
    public static void pushLog(String message) {
        NutsGameSDK.getInstance().PushLog(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Exception ex) {
                NutsLogger.w(ex.toString());
            }
        }, message);
    }

    public static void showLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NutsLoginActivity.class));
    }

    /**
     * Opens the account screen on a page: "NUTS_USER_BIND" or "ACCOUNT_LIST".
     */
    public static void showBind(Activity activity, String page) {
        Intent intent = new Intent(activity, NutsLoginActivity.class);
        // The page name serves as both the extra's key and its value.
        intent.putExtra(page, page);
        activity.startActivity(intent);
    }
}

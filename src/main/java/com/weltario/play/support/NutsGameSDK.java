package com.weltario.play.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.weltario.play.activity.GooglePayActivity;
import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.activity.NutsPayActivity;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.bean.OtherConfig;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.PayOrderID;
import com.weltario.play.bean.PayPriceBean;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.bean.SDKInit;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.LogOutCallback;
import com.weltario.play.callback.NutsDialogCallback;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.callback.NutsInitCallbak;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.callback.PermissionCallback;
import com.weltario.play.core.NutsGoogleSupport;
import com.weltario.play.db.DBManager;
import com.weltario.play.floats.FloatMenuManager;
import com.weltario.play.permission.PermissionsActivity;
import com.weltario.play.permission.PermissionsChecker;
import com.weltario.play.utils.AccountDailog;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsDatabaseHelper;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsPopuDialog;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.x;

public class NutsGameSDK {

    private Context mContext;
    /**
     * Singleton slot. init() replaces it on every call, so an older reference keeps the NutsAPI
     * built for the previous activity.
     */
    private static NutsGameSDK mNutsGameSDK;
    private NutsAPI mNutsAPI;
    /**
     * Application context, assigned only by init() and only while it is still null, so the first
     * activity's application context stays for the life of the process.
     */
    private static Context mCx;
    /**
     * Read by the no-argument getInstance() when it has to create an instance; none of the methods
     * below assign it.
     */
    private static Activity activity;
    /**
     * Init-result listener used by the single-argument initNutsInterface. It is read when the
     * server reply arrives, not when the request starts, which is why startNutsLogin can set it
     * after calling SDKInitialize.
     */
    private static NutsInitCallbak mNutsInitCallback;
    /**
     * One shared callback for login, Facebook and user-center results. Every entry point that
     * takes a NutsSDKCallback overwrites it, so only the most recent caller receives the next
     * onSuccess. getNutsLoginCallback and getNutsFacebookCallback both return this same field.
     */
    private static NutsSDKCallback mNutaSDKCallback;
    /**
     * Pay result listener, replaced by each startNutsPay or startSubscription call. getUserBlan
     * reports every failure stage to it without a null check, so a pay flow started with a null
     * callback fails on its first error.
     */
    public static NutsPayCallback mNutsPayCallback;
    /**
     * Set by showPermissionRequest before the permission screen opens, so whoever handles the
     * request result can fetch it through getNutsPermissionCallback.
     */
    private static PermissionCallback mPermissionCallback;
    private static NutsFaceBookSupport facebookSupport;
    /**
     * Only the static init() and getInstance() methods in this class build instances; the NutsAPI
     * passed in carries all network calls made by the forwarding methods.
     */
    public NutsGameSDK(Context mContext, NutsAPI mNutsAPI) {
        super();

        this.mContext = mContext;
        this.mNutsAPI = mNutsAPI;
    }

    public static NutsSDKCallback getNutsLoginCallback() {
        return mNutaSDKCallback;
    }

    public static NutsPayCallback getNutsPayCallback() {
        return mNutsPayCallback;
    }

    public static NutsSDKCallback getNutsFacebookCallback() {
        return mNutaSDKCallback;
    }

    public static PermissionCallback getNutsPermissionCallback() {
        return mPermissionCallback;
    }


    static NutsGoogleSupport googleCalls;

    /**
     * Builds the helper lazily and keeps it. The activity from the first call is the one bound
     * into it; later calls return the same object whatever activity they pass, until
     * setGoogleSupportNull clears the slot.
     */
    public static NutsGoogleSupport getGoogleSupport(Activity activity) {
        if (googleCalls == null) {
            // Logs the field just before creation, so the message always reads "null".
            Log.d("GoogleCalls", googleCalls + "");
            googleCalls = new NutsGoogleSupport(activity);
        }
        return googleCalls;
    }

    /**
     * Clears the cached helper so the next getGoogleSupport call builds a new one for the activity
     * it is given.
     */
    public static void setGoogleSupportNull() {
        googleCalls = null;
    }

    //AppsFlyer 追踪
    public static void appsflyInit(final Activity activity, final String key) {
        try {

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {

                }

                @Override
                public void onAttributionFailure(String errorMessage) {

                }
            };

            AppsFlyerLib.getInstance().init(key, conversionListener, activity.getApplication());
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), key);
            // The flag becomes true only when both init and startTracking return without throwing.
            NutsSDKConfig.setAppsFlyerMessage(true);
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            NutsSDKConfig.setAppsFlyerMessage(false);
        }

    }


    public static void setNutsPayCountry(String nutsPayCountry) {
        NutsSDKConfig.setNutsPayCountry(nutsPayCountry);
    }

    public static void setSMS_Message(String messages) {
        NutsSDKConfig.setSMS_Message(messages);
    }


    /**
     * Checks one permission. If it is missing, PermissionsActivity is launched with request code 0
     * and the answer arrives later. If it is already granted, onAgree runs at once on the caller's
     * thread. Exceptions, including a null callback on the granted path, are printed and
     * swallowed.
     */
    public static void showPermissionRequest(Activity a, String permission, PermissionCallback c) {
        mPermissionCallback = c;
        try {
            PermissionsChecker checker = new PermissionsChecker(a);
            // lacksPermission is evaluated twice: once for this log line and again for the branch
            // below.
            Log.d("PermissionsChecker", "检查是否同意这个权限:" + checker.lacksPermission(permission));
            if (checker.lacksPermission(permission)) {
                PermissionsActivity.startActivityForResult(a, 0, permission);
            } else {
                mPermissionCallback.onAgree();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the event only while nothing is stored under "CheckInit". Once a value exists, the
     * call does nothing.
     */
    public static void CheckInit(Context context, int event) {
        NutsSharePrefence mCkSp = new NutsSharePrefence(context);
        String key = mCkSp.loadString("CheckInit");
        // initNutsInterface calls this with event 1 after a token arrives, so the event is saved
        // only while the "CheckInit" preference stays empty.
        if (StringUtils.isEmptyString(key)) {
            NutsGameUtils.savaSDKEnentInto(context, event);
        }
    }


    /**
     * SDK 初始化（使用默认的 AppsFlyer key）
     *
     * @param activity
     * @param appId
     * @param appKey
     * @param language
     */
    public static void SDKInitialize(Activity activity, String appId, String appKey, String language) {
        // Passes a null AppsFlyer key, so the five-argument overload below substitutes its
        // built-in default key.
        SDKInitialize(activity, appId, appKey, null, language);
    }

    /**
     * startNutsLogin calls this right after SDKInitialize; this works because the init reply is
     * delivered asynchronously and reads the field only then.
     */
    public static void setNutsInitCallback(NutsInitCallbak mNutsInitCallback) {
        NutsGameSDK.mNutsInitCallback = mNutsInitCallback;
    }

    /**
     * Shared Firebase instance. SDKInitialize creates it, or any fireBaseTracking method creates
     * it on first use when initialization has not run.
     */
    private static FirebaseAnalytics firebaseAnalytics = null;


    /**
     * SDK 多语言初始化
     *
     * @param activity
     * @param appId
     * @param appKey
     */
    public static void SDKInitialize(Activity activity, String appId, String appKey, String appsFlyerKey, String language) {
        x.Ext.init(activity.getApplication());
        x.Ext.setDebug(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        NutsSDKConfig.setLanguage(language);
        // Both branches end in appsflyInit; the only difference is that a null key is replaced by
        // the built-in default first.
        if (appsFlyerKey == null) {
            appsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";
            appsflyInit(activity, appsFlyerKey);
        } else {
            appsflyInit(activity, appsFlyerKey);
        }


        DBManager.init(activity.getApplicationContext(), new NutsDatabaseHelper(activity.getApplicationContext()));
        SDKConfig config = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
        // First run on this install: there is no row yet, so one is created with the fixed id "1"
        // that every other lookup in this class uses.
        if (config == null) {
            config = new SDKConfig();
            config.setId("1");
        }
        config.setApp_language(language);
        config.setApp_id(appId);
        config.setApp_key(appKey);
        config.setGuest_cuont(0);
        // Seed token. initNutsInterface overwrites it with the server token on success, and
        // startNutsLogin treats this exact value, or an empty token, as "not initialized yet" and
        // runs SDKInitialize again.
        config.setToken("NutsToken");
        // Client id and key go into NutsSDKConfig before install tracking and the server init,
        // which run next.
        NutsSDKConfig.setClientidKey(appId, appKey);
        Track_Install(activity);
        // The row is saved before initNutsInterface starts. The success handler looks the row up
        // again and skips all token handling if it is missing.
        DBManager.getInstance().getDao(SDKConfig.class).newOrUpdate(config);
        // init() builds a new singleton for this activity, so the getInstance() call on the next
        // line returns it and starts the server request through its NutsAPI.
        NutsGameSDK.init(activity);
        NutsGameSDK.getInstance().initNutsInterface(activity);
        NutsGameUtils.initLanguage(activity);
        NutsGameSDK.getKeyHash(activity);
    }

    /**
     * SDK 多语言初始化
     *
     * @param activity
     * @param parameters
     */
    public static void SDKInitialize(Activity activity, InitParameters parameters,NutsInitCallbak callbak) {
        if(parameters==null){
            return;
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        x.Ext.init(activity.getApplication());
        x.Ext.setDebug(true);
        NutsSDKConfig.setLanguage(parameters.getLanguage());
        appsflyInit(activity, parameters.getAppsflyerKey());
        DBManager.init(activity.getApplicationContext(), new NutsDatabaseHelper(activity.getApplicationContext()));
        SDKConfig config = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
        if (config == null) {
            config = new SDKConfig();
            config.setId("1");
        }
        config.setApp_language(parameters.getLanguage());
        config.setApp_id(parameters.getAppId());
        config.setApp_key(parameters.getAppKey());
        config.setGuest_cuont(0);
        config.setToken("NutsToken");
        NutsSDKConfig.setClientidKey(parameters.getAppId(), parameters.getAppKey());
        Track_Install(activity);
        DBManager.getInstance().getDao(SDKConfig.class).newOrUpdate(config);
        NutsGameSDK.init(activity);
        // The two-argument initNutsInterface reports to callbak only; a listener set through
        // setNutsInitCallback is not called on this path.
        NutsGameSDK.getInstance().initNutsInterface(activity,callbak);
        NutsGameUtils.initLanguage(activity);
        NutsGameSDK.getKeyHash(activity);
        initAiHelp(activity,parameters);
    }

    //初始化AiHelp
    private static void initAiHelp(final Activity activity,final InitParameters parameters){
        try {
            ELvaChatServiceSdk.init(activity, parameters.getAihelpAppkey(), parameters.getAihelpDomain(), parameters.getAihelpAppID());
            ELvaChatServiceSdk.setSDKLanguage(NutsGameUtils.getAIHelpLanguage(parameters.getLanguage()));
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计安装
     */
    private static void Track_Install(Context mContext) {
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        bean.setMachineId(Installations.id(mContext));
        bean.setTime(System.currentTimeMillis() / 1000);
        NutsSharePrefence mTSp = new NutsSharePrefence(mContext);
        String key = mTSp.loadString("Track_Install");
        // The marker is saved only after the install event has been handed to NutsTracking, so the
        // first call reports an install and every later call reports a launch.
        if (!key.equals("Track_Install")) {
            bean.setAction("Track_Install");
            NutsTracking.tracking(bean);
            mTSp.saveString("Track_Install", "Track_Install");
        } else {
            bean.setAction("Track_Launch");
            NutsTracking.tracking(bean);
        }
    }


    /**
     * 参照商品列表获取可用物品当地价格、货币，不支持订阅类型的价格
     */
    public static void querySkuLocalPrice(final Activity activity, ArrayList<String> skuList, final NutsGetSkuDetailsCallback callback) {
        if (callback == null) {
            System.out.println("NutsGetSkuDetailsCallback == null");
            return;
        }
        if (skuList == null || skuList.size() == 0) {
            callback.onFail("skuList is null or skuList.size() == 0");
            return;
        }
        final ArrayList<String> skus = new ArrayList<>();
        // Only the first 20 ids are queried: a 25-item list sends indices 0 through 19, and the
        // last 5 are dropped without notice.
        if (skuList.size() > 20) {
            skus.addAll(skuList.subList(0, 20));
        } else {
            skus.addAll(skuList);
        }

        // If the database was never initialized this returns without calling the callback.
        if (DBManager.getInstance() == null)
            return;
        final PayConfig mPayConfig = DBManager.getInstance().getDao(PayConfig.class).queryById("1");
        // The helper is fetched again with the same arguments inside onSucess rather than keeping
        // the first reference; the null PayConfig, when there is no row, is passed along
        // unchanged.
        NutsGooglePayHelp.getInstance(activity, mPayConfig, false).initIabHelper(new NutsGooglePayHelp.GooglePayCalback() {
            @Override
            public void onSucess() {
                NutsGooglePayHelp.getInstance(activity, mPayConfig, false).queryLocalPrice("inapp", skus, callback);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }


    /**
     * 参照商品列表获取可用物品当地价格、货币，支持订阅类型的价格
     */
    public static void querySkuLocalPrice(final Activity activity, ArrayList<String> skuList, final String itemType, final NutsGetSkuDetailsCallback callback) {
        if (callback == null) {
            System.out.println("NutsGetSkuDetailsCallback == null");
            return;
        }
        if (skuList == null || skuList.size() == 0) {
            callback.onFail("skuList is null or skuList.size() == 0");
            return;
        }
        final ArrayList<String> skus = new ArrayList<>();
        if (skuList.size() > 20) {
            skus.addAll(skuList.subList(0, 20));
        } else {
            skus.addAll(skuList);
        }

        if (DBManager.getInstance() == null)
            return;
        final PayConfig mPayConfig = DBManager.getInstance().getDao(PayConfig.class).queryById("1");
        NutsGooglePayHelp.getInstance(activity, mPayConfig, false).initIabHelper(new NutsGooglePayHelp.GooglePayCalback() {
            @Override
            public void onSucess() {
                NutsGooglePayHelp.getInstance(activity, mPayConfig, false).queryLocalPrice(itemType, skus, callback);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }


    /**
     * 客服
     *
     * @param title
     * @param message
     * @param map
     */
    public static void customerSupport(String title, String message, @Nullable HashMap<String, Object> map) {
        UserConfig mUc = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        String UserID = "";
        if (mUc != null) {
            UserID = mUc.getUserID() + "";
        }

        ELvaChatServiceSdk.showElva(title, UserID, message, "1", map);

    }

    /**
     * faqId  后台创建的FAQ类型
     * serverId  服务器id
     */
    public static void showFAQs(String faqId,String serverId, HashMap<String, Object> map) {
        UserConfig mUc = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        String UserID = "";
        if (mUc != null) {
            UserID = mUc.getUserID() + "";
        }
        String showContactButton = "1";
        String showConversationPage = "1";
        HashMap<String, Object> jsonCustomMetadata = new HashMap<>();
        jsonCustomMetadata.put("showContactButtonFlag", showContactButton);
        jsonCustomMetadata.put("showConversationFlag", showConversationPage);
        jsonCustomMetadata.put("elva-custom-metadata", map);
        if(serverId==null){
            serverId="";
        }
        ELvaChatServiceSdk.setServerId(serverId);
        ELvaChatServiceSdk.showFAQs(faqId, UserID, jsonCustomMetadata);
    }

    /**
     * Creates a new singleton with a fresh NutsAPI on every call. SDKInitialize calls it, and so
     * does a successful server init, so the instance that started the init request is replaced
     * once the token arrives.
     */
    protected static void init(Activity activity) {
        if (mCx == null) {
            mCx = activity.getApplicationContext();
        }
        mNutsGameSDK = new NutsGameSDK(activity, new NutsAPI(activity));
    }

    /**
     * Lazily creates an instance from the static activity field when none exists. In the normal
     * flow SDKInitialize has already filled the slot through init().
     */
    public static NutsGameSDK getInstance() {
        if (mNutsGameSDK == null) {
            mNutsGameSDK = new NutsGameSDK(activity, new NutsAPI(activity));
        }
        return mNutsGameSDK;
    }

    /**
     * When no instance exists, the SDK is rebuilt from the stored config row. The rebuild goes
     * through the four-argument SDKInitialize, so the default AppsFlyer key is used. It returns
     * null when no config row is stored.
     */
    public static NutsGameSDK getInstance(Activity a) {
        if (mNutsGameSDK == null) {
            // SDKInitialize fills the slot synchronously through init(), so after this branch the
            // method returns a built instance even though the server request is still pending.
            if (DBManager.getInstance(a) != null) {
                SDKConfig mConfig = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
                if (mConfig != null) {
                    SDKInitialize(a, mConfig.getApp_id(), mConfig.getApp_key(), mConfig.getApp_language());
                }
            }
        }
        return mNutsGameSDK;
    }

    /**
     * 打印应用签名的 KeyHash
     */
    private static void getKeyHash(Context mContext) {
        try {
            if (mContext == null) {
                return;
            }
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return;
            }
            for (Signature signature : packageInfo.signatures) {
                // A new digest object is made for each signature, so each logged hash covers
                // exactly one certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                NutsLogger.d("KeyHash:", "packageName:" + mContext.getPackageName() + " KeyHash:"
                        + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }
    }


    /**
     * Stores the login callback, then starts the floating menu with the application context 5000
     * ms later. new Handler() binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    public static void showNutsFloat(final Activity activity, NutsSDKCallback mNutaSDKCallback) {
        NutsGameSDK.mNutaSDKCallback = mNutaSDKCallback;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatMenuManager.getInstance().startFloatView(activity.getApplicationContext());
            }
        }, 5000);

    }


    /**
     * 初始化sdk
     */
    public void initNutsInterface(final Activity context) {
        mNutsAPI.NUtsInit(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                SDKInit bean = NutsGameUtils.getInstance().StringToBaen(result, SDKInit.class);
                if (StringUtils.isEmptyString(result)) {
                    if (mNutsInitCallback != null) {
                        mNutsInitCallback.initComplete(false);
                    }
                    return;
                }
                if (bean.getCode() == 1) {
                    if (bean.getData() != null) {
                        // The Facebook share and invite settings and the login style flags are
                        // stored before the config row is touched, so they are set even when the
                        // row lookup below finds nothing.
                        initFaceBookData(bean);
                        initLoginType(bean);
                        SDKConfig config = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
                        if (config != null) {
                            // The row's token is overwritten even when the server sends null, but
                            // the in-memory token and the display flags below change only when a
                            // token is present.
                            config.setToken(bean.getData().getAccessToken());
                            config.setApp_language(NutsSDKConfig.getLanguage());
                            DBManager.getInstance().getDao(SDKConfig.class).newOrUpdate(config);
                            if (bean.getData().getAccessToken() != null) {
                                NutsSDKConfig.setToken(bean.getData().getAccessToken());
                                NutsSDKConfig.setIsShowFacebookLogin(bean.getData().isShowFacebookLogin());
                                NutsSDKConfig.setIsShowGoogleLogin(bean.getData().isShowGoogleLogin());
                                NutsSDKConfig.setFacebookFanpage(bean.getData().getFacebookFanpage());
                                // Rebuilds the singleton for this activity, so the instance that
                                // made this request is no longer the one getInstance() returns.
                                init(context);
                                NutsGameSDK.CheckInit(context, 1);
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("NutsToken", "NutsTokenSuccess");
                                AppsFlyerLib.getInstance().trackEvent(context, "NutsToken", eventValue);
                            }
                            // A debugMark of exactly 1 turns SDK logging on; any other value,
                            // including 0, turns it off.
                            if (bean.getData().getDebugMark() == 1) {
                                NutsLogger.isDebug = true;
                            } else {
                                NutsLogger.isDebug = false;
                            }
                            // Success is reported before the logo URLs and the saved user bean are
                            // stored, so a listener that reads NUTS_USER_BEAN at once may still
                            // see the previous value.
                            if (mNutsInitCallback != null) {
                                mNutsInitCallback.initComplete(true);
                            }

                            try {
                                NutsSDKConfig.setLogoBigUrl(bean.getData().getIconBig());
                                NutsSDKConfig.setLogoSmallUrl(bean.getData().getIconSmall());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Only when the reply has a user-center component list is the whole
                            // parsed reply written back as JSON under "NUTS_USER_BEAN"; otherwise
                            // the earlier saved value stays.
                            if (null != bean.getData().getUserCenterComponentList()) {
                                Gson gson = new Gson();
                                String nutsLoginBean = gson.toJson(bean);
                                NutsSharePrefence mSP = new NutsSharePrefence(context);
                                mSP.saveString("NUTS_USER_BEAN", nutsLoginBean);
                            }
                        }

                    } else {
                        if (mNutsInitCallback != null) {
                            mNutsInitCallback.initComplete(false);
                        }
                    }

                } else if (mNutsInitCallback != null) {
                    mNutsInitCallback.initComplete(false);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if (mNutsInitCallback != null) {
                    mNutsInitCallback.initComplete(false);
                }
                // On a network failure the listener gets false and the "sdk_initial_error" message
                // is shown as a toast with a duration argument of 4.
                NutsToast.getInstence().ToastShow(context, NutsLangConfig.getInstance().findMessage("sdk_initial_error"), 4);
            }
        });
    }


    /**
     * 自定义初始化sdk
     */
    public void initNutsInterface(final Activity context,NutsInitCallbak callbak) {
        mNutsAPI.NUtsInit(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                SDKInit bean = NutsGameUtils.getInstance().StringToBaen(result, SDKInit.class);
                if (StringUtils.isEmptyString(result)) {
                    if (callbak != null) {
                        callbak.initComplete(false);
                    }
                    return;
                }
                if (bean.getCode() == 1) {
                    if (bean.getData() != null) {
                        initFaceBookData(bean);
                        initLoginType(bean);
                        SDKConfig config = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
                        if (config != null) {
                            config.setToken(bean.getData().getAccessToken());
                            config.setApp_language(NutsSDKConfig.getLanguage());
                            DBManager.getInstance().getDao(SDKConfig.class).newOrUpdate(config);
                            if (bean.getData().getAccessToken() != null) {
                                NutsSDKConfig.setToken(bean.getData().getAccessToken());
                                NutsSDKConfig.setIsShowFacebookLogin(bean.getData().isShowFacebookLogin());
                                NutsSDKConfig.setIsShowGoogleLogin(bean.getData().isShowGoogleLogin());
                                NutsSDKConfig.setFacebookFanpage(bean.getData().getFacebookFanpage());
                                init(context);
                                NutsGameSDK.CheckInit(context, 1);
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("NutsToken", "NutsTokenSuccess");
                                AppsFlyerLib.getInstance().trackEvent(context, "NutsToken", eventValue);
                            }
                            if (bean.getData().getDebugMark() == 1) {
                                NutsLogger.isDebug = true;
                            } else {
                                NutsLogger.isDebug = false;
                            }
                            if (callbak != null) {
                                callbak.initComplete(true);
                            }

                            try {
                                NutsSDKConfig.setLogoBigUrl(bean.getData().getIconBig());
                                NutsSDKConfig.setLogoSmallUrl(bean.getData().getIconSmall());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (null != bean.getData().getUserCenterComponentList()) {
                                Gson gson = new Gson();
                                String nutsLoginBean = gson.toJson(bean);
                                NutsSharePrefence mSP = new NutsSharePrefence(context);
                                mSP.saveString("NUTS_USER_BEAN", nutsLoginBean);
                            }
                        }

                    } else {
                        if (callbak != null) {
                            callbak.initComplete(false);
                        }
                    }

                } else if (callbak != null) {
                    callbak.initComplete(false);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if (callbak != null) {
                    callbak.initComplete(false);
                }
                NutsToast.getInstence().ToastShow(context, NutsLangConfig.getInstance().findMessage("sdk_initial_error"), 4);
            }
        });
    }

    // 按服务器返回的样式版本(lite/standard/full)选择登录方式
    private void initLoginType(SDKInit bean) {
        if (!StringUtils.isEmptyString(bean.getData().getStyle_version()) && bean.getData().getStyle_version().equals("lite")) {
            NutsConstant.loginWithAR = true;
            NutsConstant.loginWithEN=false;
            NutsConstant.loginWithVI=false;

        }
        if (!StringUtils.isEmptyString(bean.getData().getStyle_version()) && bean.getData().getStyle_version().equals("standard")) {
            NutsConstant.loginWithEN = true;
            NutsConstant.loginWithAR = false;
            NutsConstant.loginWithVI=false;


        }
        if (!StringUtils.isEmptyString(bean.getData().getStyle_version()) && bean.getData().getStyle_version().equals("full")) {
            NutsConstant.loginWithVI = true;
            NutsConstant.loginWithEN = false;
            NutsConstant.loginWithAR = false;

        }
    }

    /**
     * Builds a new FacebookConfig with id "1" and saves it, replacing any stored row. When the
     * reply has no share or invite info, the row is saved with empty fields, which wipes earlier
     * values. An exception while copying is discarded and the row is still saved.
     */
    private void initFaceBookData(SDKInit bean) {
        FacebookConfig facebookConfig = new FacebookConfig();
        facebookConfig.setId("1");
        try {
            if (bean.getData().getFacebookShareInviteInfo() != null) {
                facebookConfig.setFacebookShareDescription(bean.getData().getFacebookShareInviteInfo().getFacebookShareDescription());
                facebookConfig.setFacebookShareImage(bean.getData().getFacebookShareInviteInfo().getFacebookShareImage());
                facebookConfig.setFacebookShareLink(bean.getData().getFacebookShareInviteInfo().getFacebookShareLink());
                facebookConfig.setFacebookShareTitle(bean.getData().getFacebookShareInviteInfo().getFacebookShareTitle());
                facebookConfig.setFacebookInviteDescription(bean.getData().getFacebookShareInviteInfo().getFacebookInviteDescription());
                facebookConfig.setFacebookInviteImage(bean.getData().getFacebookShareInviteInfo().getFacebookInviteImage());
                facebookConfig.setFacebookInviteLink(bean.getData().getFacebookShareInviteInfo().getFacebookInviteLink());
                facebookConfig.setFacebookInviteTitle(bean.getData().getFacebookShareInviteInfo().getFacebookInviteTitle());
            }
        } catch (Exception e) {
            e.toString();
        }
        DBManager.getInstance().getDao(FacebookConfig.class).newOrUpdate(facebookConfig);
    }

    /**
     * 事件追踪
     *
     * @param context
     * @param key1
     * @param value1
     * @param key2
     * @param value2
     * @param key3
     * @param value3
     */

    public static void NutsEventTracking(Context context, String eventName, String key1, String value1, String key2, String value2, String key3, String value3) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(key1, value1);
            eventValue.put(key2, value2);
            eventValue.put(key3, value3);
            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }

    }

    /**
     * 统计创建和角色
     */
    public static void CreateRoleTracking(Context context, String Game_ServiceId,
                                          String Game_RoleId, String Game_RoleName) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Game_ServiceId", Game_ServiceId);
            eventValue.put("Game_RoleId", Game_RoleId);
            eventValue.put("Game_RoleName", Game_RoleName);
            AppsFlyerLib.getInstance().trackEvent(context, "CreateRole", eventValue);
            NutsSDKConfig.setCreateRoleMessage(true);
            NutsLogger.ShowSDKConfig(context);
            TrackingBean bean = new TrackingBean();
            bean.setActionId(UUID.randomUUID().toString());
            bean.setTime(System.currentTimeMillis() / 1000);
            bean.setMachineId(Installations.id(context));
            bean.setUserid(NutsSDKConfig.getUserid());
            bean.setTrackData("null");
            bean.setAction("Track_Create_Role");
            NutsTracking.tracking(bean);
        } catch (Exception e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }


    }

    /**
     * 游戏等级升级追踪 (Firebase)
     *
     * @param context
     * @param character 角色
     * @param level     等级
     */
    public static void fireBaseTrackingLevelUp(Context context, String character, long level) {
        Bundle levelBundle = new Bundle();
        levelBundle.putString("character", character);
        levelBundle.putLong("level", level);
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics
                    .getInstance(context);
        }
        firebaseAnalytics.logEvent("level_up", levelBundle);

    }

    /**
     * 游戏教程开始追踪 (Firebase)
     *
     * @param context
     */
    public static void fireBaseTrackingTutorialBegin(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics
                    .getInstance(context);
        }
        // The tutorial events carry no parameters, so a null Bundle is passed.
        firebaseAnalytics.logEvent("tutorial_begin", null);
    }

    /**
     * 游戏教程结束追踪 (Firebase)
     *
     * @param context
     */
    public static void fireBaseTrackingTutorialComplete(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics
                    .getInstance(context);
        }
        firebaseAnalytics.logEvent("tutorial_complete", null);
    }


    /**
     * Forwards a caller-built map to AppsFlyer. It also sets the same create-role flag that
     * CreateRoleTracking sets, and runLogin uses it for the "NutsLogin" event, so that flag
     * becomes true after any login.
     */
    public static void EventTracking(Context context, String eventName, Map<String, Object> eventValue) {


        try {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
            NutsSDKConfig.setCreateRoleMessage(true);
        } catch (Exception e) {
            e.printStackTrace();
            NutsLogger.d(e.toString());
        }
    }

    public static void getGoogleAdsID(Context mCx){

    }

    /**
     * 检查是否有未完成的订单
     *
     * @param activity
     */
    public void CheckPay(final Activity activity) {
        if (DBManager.getInstance() == null)
            return;
        final PayConfig mPayConfig = DBManager.getInstance().getDao(PayConfig.class).queryById("1");
        Log.d("CheckPay", "Google支付初始化 mPayConfig=" + mPayConfig);
        NutsGooglePayHelp.getInstance(activity, mPayConfig, false).initIabHelper(new NutsGooglePayHelp.GooglePayCalback() {
            @Override
            public void onSucess() {
                NutsGooglePayHelp.getInstance(activity, mPayConfig, false).queryAndConsume("inapp");
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Same setup as CheckPay, but on success it runs the helper's checkLostOrder instead of
     * consuming purchases; a setup failure is ignored here as well.
     */
    public void checkLostOrder(final Activity activity) {
        if (DBManager.getInstance() == null)
            return;
        final PayConfig mPayConfig = DBManager.getInstance().getDao(PayConfig.class).queryById("1");
        Log.d("CheckPay", "Google支付初始化" + mPayConfig);
        NutsGooglePayHelp.getInstance(activity, mPayConfig, false).initIabHelper(new NutsGooglePayHelp.GooglePayCalback() {
            @Override
            public void onSucess() {
                NutsGooglePayHelp.getInstance(activity, mPayConfig, false).checkLostOrder();
            }

            @Override
            public void onFail(String message) {

            }
        });
    }


    /**
     * Shared welcome and progress texts. The login paths set them just before runLogin, and
     * runLogin passes the static progressText, not its own argument, to showGestBindAleat.
     */
    private static String welcomeText, progressText;

    /**
     * 提示绑定账号的弹窗
     */
    private static void showGestBindAleat(final Activity activity, final UserConfig userConfig, String progressMessage, String welcomeMessage) {
        NutsPopuDialog dialog = new NutsPopuDialog(activity);
        dialog.showDialog(activity.getWindow().getDecorView(), NutsLangConfig.getInstance().findMessage("tourist_signin_alert"),
                NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_Bind_Account"), NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_enter_game"));
        dialog.setDialogCallback(new NutsDialogCallback() {
            @Override
            public void onCancel() {
                NutsGameUtils.showLoginActivity(activity);
            }

            @Override
            public void bind() {
                NutsGameUtils.showBind(activity, "NUTS_USER_BIND");
            }

            @Override
            public void inGame() {
                Bundle bundle = new Bundle();
                bundle.putString("NUTS_USER_ID", userConfig.getUserID() + "");
                bundle.putString("NUTS_USER_TYPE", userConfig.getUserType());
                bundle.putString("NUTS_USER_TICKET", userConfig.getTicket());
                mNutaSDKCallback.onSuccess(bundle);
                NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
            }
        });
    }

    /**
     * 登录核心
     *
     * @param activity
     * @param loginConfig
     */
    private static void runLogin(final Activity activity, final UserConfig loginConfig, String progressMessage, final String welcomeMessage) {
        NutsLoginSupport.Track_Login(activity, loginConfig);
        NutsSharePrefence mLSP = new NutsSharePrefence(activity);
        // Clearing "NutsLogOut" is what lets startNutsLoginEN and startNutsLoginAR skip the login
        // screen next time; NutsLogOUt sets the mark again.
        mLSP.saveString("NutsLogOut", "");
        NutsLogger.d("LoginUserConfig:--->" + loginConfig.toString());
        NutsSDKConfig.setUserid(loginConfig.getUserID());
        final Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_ID", loginConfig.getUserID() + "");
        bundle.putString("NUTS_USER_TYPE", loginConfig.getUserType());
        bundle.putString("NUTS_USER_TICKET", loginConfig.getTicket());


        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("NutsLogin", "LoginSuccess");
        eventValue.put("NutsLogin_type", loginConfig.getUserType());
        eventValue.put("NutsLogin_userid", loginConfig.getUserID());
        NutsGameSDK.EventTracking(activity, "NutsLogin", eventValue);

        NutsGameUtils.trackingAgain(false, activity, loginConfig.getUserID());
        // The progress dialog is shown only while the activity's window has focus.
        if (activity.hasWindowFocus()) {
            NutsGameUtils.showProgrssDialog(activity, false, progressMessage);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NutsGameUtils.hideProgressDialog();
                // When OtherConfig.isGoogleLogin is true, the counter and prompt logic is skipped
                // and success is reported at once. The EN Facebook path and the AR guest and
                // Facebook paths call OtherConfig.setIsGoogleLogin(true) before runLogin.
                if (!OtherConfig.isGoogleLogin) {
                    if (loginConfig.getUserType().equals("NUTS_USER_GUEST")) {
                        NutsSharePrefence mSp = new NutsSharePrefence(activity);
                        int count = mSp.loadInt("GUESTCOUNT");
                        // Guest logins report success and add one to GUESTCOUNT until the stored
                        // count reaches 300000000; only then does the bind prompt appear. For
                        // example, a stored 2 gives a toast, saves 3 and calls onSuccess.
                        if (count >= 300000000) {
                            NutsGameSDK.showGestBindAleat(activity, loginConfig, progressText, welcomeMessage);
                        } else {
                            NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                            mSp.saveInt("GUESTCOUNT", mSp.loadInt("GUESTCOUNT") + 1);
                            if (mNutaSDKCallback != null) {
                                mNutaSDKCallback.onSuccess(bundle);
                            }
                        }
                    } else if (loginConfig.getUserType().equals("NUTS_USER_FACEBOOK")) {
                        NutsSharePrefence mSp = new NutsSharePrefence(activity);
                        int count = mSp.loadInt("FACEBOOKCOUNT");
                        // Facebook logins succeed and add one to the count while it is below 3.
                        // Counts 0, 1 and 2 pass, so the fourth login sees 3 and shows the bind
                        // prompt. The count is not raised on that branch, so every later Facebook
                        // login prompts too.
                        if (count >= 3) {
                            NutsGameSDK.showGestBindAleat(activity, loginConfig, progressText, welcomeMessage);
                        } else {
                            mSp.saveInt("FACEBOOKCOUNT", mSp.loadInt("FACEBOOKCOUNT") + 1);
                            if (mNutaSDKCallback != null) {
                                mNutaSDKCallback.onSuccess(bundle);
                            }
                            NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                        }

                    } else {
                        if (mNutaSDKCallback != null) {
                            mNutaSDKCallback.onSuccess(bundle);
                        }
                        NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                    }
                } else {
                    if (mNutaSDKCallback != null) {
                        mNutaSDKCallback.onSuccess(bundle);
                    }
                    NutsToast.getInstence().ToastShow(activity, welcomeMessage, 1);
                }

            }
        }, 2000);
    }

    /**
     * 登陆
     */
    public static synchronized void startNutsLogin(final Activity activity, final NutsSDKCallback loginCallback) {
        if (DBManager.getInstance() == null)
            return;
        SDKConfig mSc = DBManager.getInstance().getDao(SDKConfig.class).queryById("1");
        if (StringUtils.isEmptyString(mSc.getToken()) || mSc.getToken().equals("NutsToken")) {
            NutsGameUtils.showProgrssDialog(activity, false, "loading...");
            // The stored AppsFlyer key is passed on; if it is null, the five-argument
            // SDKInitialize falls back to its default key.
            SDKInitialize(activity, mSc.getApp_id(), mSc.getApp_key(), mSc.getAppsFlyerKey(), mSc.getApp_language());
            // Set after the request has started. The single-argument initNutsInterface reads
            // mNutsInitCallback only when the reply arrives, so this listener still receives the
            // result.
            setNutsInitCallback(new NutsInitCallbak() {
                @Override
                public void initComplete(boolean is_ok) {
                    NutsGameUtils.hideProgressDialog();
                    if (is_ok) {
                        if(NutsConstant.loginWithEN) {
                            startNutsLoginEN(activity, loginCallback);
                        }else if(NutsConstant.loginWithVI){
                            startNutsLoginVI(activity,loginCallback);
                        }else if(NutsConstant.loginWithAR){
                            startNutsLoginAR(activity,loginCallback);
                        }
                    } else {
                        NutsGameUtils.showInfoDialog(activity, "Server data error",
                                "OK", new NutsDialogInfoCallback() {
                                    @Override
                                    public void onResult(boolean ok) {

                                    }
                                });
                    }
                }
            });

        } else {
            if(NutsConstant.loginWithEN){
                startNutsLoginEN(activity,loginCallback);
            }else if(NutsConstant.loginWithVI){
                startNutsLoginVI(activity,loginCallback);
            }else if(NutsConstant.loginWithAR){
                startNutsLoginAR(activity,loginCallback);
            }
        }
    }


    /**
     * 防止重复登录，3秒后复位并检查未完成的订单
     * @param activity
     */
    private static void loginCheck(Activity activity) {
        if (NutsConstant.isLoginShow)
            return;
        NutsConstant.isLoginShow = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NutsConstant.isLoginShow = false;
            }
        }, 3 * 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NutsConstant.isLoginShow = false;
                NutsGameSDK.getInstance().CheckPay(activity);
            }
        }, 3 * 1000);
    }


    /**
     * Login path for the "standard" style. If the logout mark is set, or there is no user row or
     * no ticket, the login screen opens. Otherwise the stored user type picks the welcome and
     * progress texts for runLogin. The four type checks are separate ifs, so a type outside these
     * four values neither logs in nor opens a screen.
     */
    private static synchronized void startNutsLoginEN(final Activity activity, NutsSDKCallback loginCallback) {
        loginCheck(activity);
        mNutaSDKCallback = loginCallback;
//                检查本地是否登陆以退出
        NutsSharePrefence mSp = new NutsSharePrefence(activity);
        String logOutMark = mSp.loadString("NutsLogOut");
        if (!StringUtils.isEmptyString(logOutMark)) {
            if (logOutMark.equals("NutsLogOut")) {
                NutsGameUtils.showLoginActivity(activity);
                return;
            }
        }

        UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        if (userConfig == null) {
            NutsGameUtils.showLoginActivity(activity);
        } else {
            if (userConfig.getTicket() != null) {
                if (userConfig.getUserType().equals("NUTS_USER_GUEST")) {
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcom_guest");
                    progressText = NutsLangConfig.getInstance().findMessage("guestlogin") + "...";
                    runLogin(activity, userConfig, progressText, welcomeText);
                }

                if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")) {
                    // With the Google-login flag set, runLogin skips the Facebook counter and
                    // prompt for this path.
                    OtherConfig.setIsGoogleLogin(true);
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcomfacebook") + NutsLangConfig.getInstance().findMessage("comenuts");
                    progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining_fb");
                    runLogin(activity, userConfig, progressText, welcomeText);
                }

                if (userConfig.getUserType().equals("NUTS_USER_NUTS")) {
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcom") + userConfig.getUsername() + NutsLangConfig.getInstance().findMessage("comenuts");
                    progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
                    runLogin(activity, userConfig, progressText, welcomeText);
                }

                if (userConfig.getUserType().equals("NUTS_USER_GOOGLE")) {
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcom") + NutsLangConfig.getInstance().findMessage("comenuts");
                    progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
                    runLogin(activity, userConfig, progressText, welcomeText);
                }
            } else {
                NutsGameUtils.showLoginActivity(activity);
            }
        }
    }


    /**
     * Login path for the "lite" style. It differs from the EN path in two ways: a missing user row
     * or ticket starts an automatic guest login with the installation id instead of opening the
     * login screen, and guest accounts also set the Google-login flag, so runLogin skips the guest
     * counter.
     */
    private static synchronized void startNutsLoginAR(final Activity activity, NutsSDKCallback loginCallback) {
        loginCheck(activity);
        mNutaSDKCallback = loginCallback;
        String devId = Installations.id(activity);
        NutsLogger.d("设置唯一码:" + devId);
        // The login helper is built before the logout check, even on paths that return without
        // using it.
        NutsLoginSupport support = new NutsLoginSupport(activity, true);
//                        检查本地是否登陆以退出
        NutsSharePrefence mSp = new NutsSharePrefence(activity);
        String logOutMark = mSp.loadString("NutsLogOut");
        if (!StringUtils.isEmptyString(logOutMark)) {
            if (logOutMark.equals("NutsLogOut")) {
                NutsGameUtils.showLoginActivity(activity);
                return;
            }
        }
        UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        if (userConfig == null) {
            support.NutsGuestLogin(devId);
        } else {
            if (userConfig.getTicket() != null) {
                if (userConfig.getUserType().equals("NUTS_USER_GUEST")) {
                    OtherConfig.setIsGoogleLogin(true);
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcom_guest");
                    progressText = NutsLangConfig.getInstance().findMessage("guestlogin") + "...";
                    runLogin(activity, userConfig, progressText, welcomeText);
                }

                if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")) {
                    OtherConfig.setIsGoogleLogin(true);
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcomfacebook") + NutsLangConfig.getInstance().findMessage("comenuts");
                    progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining_fb");
                    runLogin(activity, userConfig, progressText, welcomeText);
                }

                if (userConfig.getUserType().equals("NUTS_USER_NUTS")) {
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcom") + userConfig.getUsername() + NutsLangConfig.getInstance().findMessage("comenuts");
                    progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
                    runLogin(activity, userConfig, progressText, welcomeText);
                }

                if (userConfig.getUserType().equals("NUTS_USER_GOOGLE")) {
                    welcomeText = NutsLangConfig.getInstance().findMessage("welcom") + NutsLangConfig.getInstance().findMessage("comenuts");
                    progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
                    runLogin(activity, userConfig, progressText, welcomeText);
                }
            } else {
//                先创建一次游戏账号
                support.NutsGuestLogin(devId);
            }
        }
    }

    /**
     * Login path for the "full" style. There is no logout-mark check; the choice depends on which
     * of the three per-type login fields is non-empty. If exactly one is set and the user type
     * matches it, runLogin runs. If exactly one is set but the type differs, nothing happens. If
     * none or several are set, the account list opens; for example, stored nuts and guest logins
     * together give the account list.
     */
    private static synchronized void startNutsLoginVI(final Activity activity, NutsSDKCallback loginCallback) {
        loginCheck(activity);
        mNutaSDKCallback = loginCallback;
//        检查是否登陆过
        UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");//查询 UserConfig
        if (userConfig == null) {
            // 用户没有登陆账号过 未登陆的
            NutsGameUtils.showLoginActivity(activity);
        } else {
            if (userConfig.getTicket() != null) {//能取到ticket 证明登陆过账号
                String nutsLogin = userConfig.getNutsLogin();
                String guestLogin = userConfig.getGuestLogin();
                String facebookLogin = userConfig.getFacebookLogin();
                //最后登陆的是Nuts账号 [nutsLogin值不为空,guestLogin,facebookLogin都为空]
                if ((!StringUtils.isEmptyString(nutsLogin)) && StringUtils.isEmptyString(guestLogin) && StringUtils.isEmptyString(facebookLogin)) {
                    NutsLogger.d("LoginUserConfig:--->nutslogin");
                    if (userConfig.getUserType().equals("NUTS_USER_NUTS")) {
                        welcomeText = NutsLangConfig.getInstance().findMessage("welcom") + userConfig.getUsername() + NutsLangConfig.getInstance().findMessage("comenuts");
                        progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
                        runLogin(activity, userConfig, progressText, welcomeText);
                    }
                } else if ((StringUtils.isEmptyString(nutsLogin)) && (!StringUtils.isEmptyString(guestLogin)) && StringUtils.isEmptyString(facebookLogin)) {
                    //最后登陆的游客账号 [guestLogin值不为空,nutsLogin,facebookLogin都为空]
                    NutsLogger.d("LoginUserConfig:--->NUTS_USER_GUEST");
                    if (userConfig.getUserType().equals("NUTS_USER_GUEST")) {
                        welcomeText = NutsLangConfig.getInstance().findMessage("welcom_guest");
                        progressText = NutsLangConfig.getInstance().findMessage("guestlogin") + "...";
                        runLogin(activity, userConfig, progressText, welcomeText);
                    }
                } else if ((StringUtils.isEmptyString(nutsLogin)) && StringUtils.isEmptyString(guestLogin) && (!StringUtils.isEmptyString(facebookLogin))) {
                    //最后登陆的是facebook [facebookLogin值不为空,nutsLogin,guestLogin都为空]
                    NutsLogger.d("LoginUserConfig:--->NUTS_USER_FACEBOOK");
                    if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")) {
                        welcomeText = NutsLangConfig.getInstance().findMessage("welcomfacebook") + NutsLangConfig.getInstance().findMessage("comenuts");
                        progressText = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining_fb");
                        runLogin(activity, userConfig, progressText, welcomeText);
                    }

                } else {
                    //其他情况：显示账号列表
                    NutsGameUtils.showBind(activity, "ACCOUNT_LIST");
                }
            } else {
                //用户没有登陆过账号 显示登陆界面
                NutsGameUtils.showLoginActivity(activity);
            }
        }

    }



    /**
     * NutsPay------->选择产品
     *
     * @param activity
     * @param ServcerID
     * @param Expram
     * @param callback
     */
    public static synchronized void startNutsPay(Activity activity, String ServcerID, String productID, String Expram, NutsPayCallback callback) {
        if (StringUtils.isEmptyString(productID)) {
            NutsSDKConfig.setItemTypy("diamond");
        }

        if (!StringUtils.isEmptyString(productID) && productID.equals(NutsConstant.monthCard)) {
            NutsSDKConfig.setItemTypy(productID);
        }
        startNutsPay(activity, ServcerID, Expram, callback);

    }

    /**
     * NutsPay
     *
     * @param activity
     * @param ServcerID
     * @param Expram
     * @param callback
     */
    public static synchronized void startNutsPay(Activity activity, String ServcerID, String Expram, NutsPayCallback callback) {
        setSMS_Message("Diamond");
        mNutsPayCallback = callback;
        NutsSDKConfig.setServiceID(ServcerID);
        NutsSDKConfig.setExpram(Expram);
        Track_Pay(activity, "Track_NUts_Pay");
        Intent intent = new Intent(activity, NutsPayActivity.class);
        intent.setAction("NutsUIPay");
        activity.startActivity(intent);
    }

    /**
     * Google支付（服务器端回调验证）
     *
     * @param activity
     * @param service_id 服务器id
     * @param item_id    商品id
     * @param itemName   商品名称    String
     * @param extra_data 游戏方扩展字段
     */
    public static synchronized void startNutsPay(Activity activity, String service_id, String item_id, String itemName, String extra_data, NutsPayCallback callback) {
        NutsSharePrefence mSP = new NutsSharePrefence(activity);
        mSP.saveString("onStop", "onStart");
        setSMS_Message("Diamond");
        mNutsPayCallback = callback;
        NutsSDKConfig.setServiceID(service_id);

        if (itemName.equals("PAY_NUTS")) {
            setSMS_Message(item_id);
            Track_Pay(activity, "Track_NUts_Pay");
        }
        Track_Pay(activity, "Track_Google_Pay");
        try {
            NutsGameSDK.getInstance().getUserBlan(activity, service_id, item_id, extra_data, "inapp", false);
        } catch (Exception e) {
            e.printStackTrace();
            mNutsPayCallback.onFail(e.getMessage());
        }
    }

    /**
     * 谷歌订阅
     *
     * @param activity
     * @param service_id 服务器id
     * @param item_id    商品的订阅id
     * @param extra_data 游戏方扩展字段
     * @param callback
     */
    public static synchronized void startSubscription(final Activity activity, final String service_id, final String item_id, final String extra_data, NutsPayCallback callback) {
        mNutsPayCallback = callback;
        NutsSDKConfig.setServiceID(service_id);
        try {
            NutsGameSDK.getInstance().getUserBlan(activity, service_id, item_id, extra_data, "subs", false);
        } catch (Exception e) {
            e.printStackTrace();
            mNutsPayCallback.onFail(e.getMessage());
        }
    }


    /**
     * Records a pay event with a fresh UUID, the time in whole seconds, the installation id, the
     * current user id and the literal text "null" as track data.
     */
    private static void Track_Pay(Activity activity, String type) {
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        bean.setTime(System.currentTimeMillis() / 1000);
        bean.setMachineId(Installations.id(activity));
        bean.setUserid(NutsSDKConfig.getUserid());
        bean.setTrackData("null");
        bean.setAction(type);
        NutsTracking.tracking(bean);
    }

    /**
     * 显示所有账户
     *
     * @param activity
     */
    private void showAllAccount(final Activity activity) {
        new AccountDailog(activity);
    }


    /**
     * 获取商品价格并申请Google支付订单
     *
     * @param server_id
     * @param product_id
     * @param PayType
     */
    public void getUserBlan(final Activity activity, final String server_id, final String product_id, final String gameExt, final String PayType, final boolean isResume) {
        //显示进度dialog
        NutsGameUtils.showProgrssDialog(activity, false, NutsLangConfig.getInstance().findMessage("42"));
        final UserConfig user = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        if (user != null && user.getTicket() != null) {
            final PayConfig payConfig = new PayConfig();
            payConfig.setId("1");
            // A new PayConfig with id "1" and a zero balance. Saving it below replaces the row
            // that CheckPay, checkLostOrder and querySkuLocalPrice read.
            payConfig.setBlance(0);
            getInstance().getPruductInfo(new JsonCallback() {
                @Override
                public void onSuccess(String result) {
                    if (StringUtils.isEmptyString(result)) {
                        return;
                    }
                    PayPriceBean bean = NutsGameUtils.getInstance().StringToBaen(result, PayPriceBean.class);
                    if (bean.getCode() == 1) {
                        if (bean.getData() != null) {
                            payConfig.setPrice(bean.getData().getPrice());
                            payConfig.setGameExt(gameExt);
                            payConfig.setReferenceId(product_id);
                            payConfig.setServiceId(server_id);
                            payConfig.setTicket(user.getTicket());
                            NutsGameSDK.getInstance().getapplyGoogleIap(new JsonCallback() {
                                @Override
                                public void onSuccess(String result1) {
                                    if (StringUtils.isEmptyString(result1)) {
                                        return;
                                    }
                                    PayOrderID ID = NutsGameUtils.getInstance().StringToBaen(result1, PayOrderID.class);

                                    if (ID.getCode() == 1 && ID.getData() != null) {
                                        // The numeric transaction id becomes the stored order id
                                        // as text.
                                        payConfig.setOrderid(String.valueOf(ID.getData().getTransactionId()));

                                        // The row is saved and isGooglePay is set before
                                        // GooglePayActivity starts, so the order and its ticket,
                                        // price, server and extra data are stored by the time the
                                        // screen opens.
                                        DBManager.getInstance().getDao(PayConfig.class).newOrUpdate(payConfig);
                                        NutsConstant.isGooglePay = true;
                                        Intent intent = new Intent(activity, GooglePayActivity.class);
                                        intent.putExtra(NutsConstant.GOOGLE_PAY_TYPE, PayType);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                    } else {
                                        mNutsPayCallback.onFail("getapplyGoogleIap----ErrorCode:" + ID.getCode());
                                        NutsGameUtils.hideProgressDialog();
                                        NutsGameUtils.showServiceInfo(activity, ID.getCode());

                                    }

                                }

                                @Override
                                public void onFailure(Exception ex) {
                                    mNutsPayCallback.onFail(ex.getMessage());
                                    NutsGameUtils.hideProgressDialog();
                                    NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                                }
                            }, user.getTicket(), product_id, server_id, gameExt);

                        } else {
                            mNutsPayCallback.onFail("result.getData() == null");
                            NutsGameUtils.hideProgressDialog();
                            NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                        }
                    } else {
                        mNutsPayCallback.onFail("getProductInfo():" + bean.getCode());
                        NutsGameUtils.hideProgressDialog();
                        NutsGameUtils.showServiceInfo(activity, bean.getCode());
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    mNutsPayCallback.onFail(ex.getMessage());
                    NutsGameUtils.hideProgressDialog();
                    NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                }
            }, user.getTicket(), product_id);
        } else {
            mNutsPayCallback.onFail("未登录");
            NutsGameUtils.hideProgressDialog();
        }
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param callback
     */
    public static synchronized void switchAccount(Activity activity, NutsSDKCallback callback) {

        mNutaSDKCallback = callback;
        NutsConstant.switchAccount = true;
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        LoginManager.getInstance().logOut();
        NutsGameUtils.showLoginActivity(activity);
    }

    /**
     * 显示用户中心
     *
     * @param activity
     */

    public static synchronized void showUserCenter(Activity activity) {
        UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        if (userConfig == null) {
            NutsGameUtils.showLoginActivity(activity);
        } else {
            if (userConfig.getTicket() != null) {
                Intent it = new Intent(activity, NutsLoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("NUTS_USER_SETTING", "NUTS_USER_SETTING");
                it.putExtras(bundle);
                activity.startActivity(it);
            } else {
                if (userConfig.isLogout()) {
                    NutsGameUtils.showLoginActivity(activity);
                }
            }
        }

    }


    /**
     * 显示用户中心
     *
     * @param activity
     */

    public static synchronized void showUserCenter(Activity activity, NutsSDKCallback callback) {
        mNutaSDKCallback = callback;
        UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        if (userConfig == null) {
            NutsGameUtils.showLoginActivity(activity);
        } else {
            if (userConfig.getTicket() != null) {

                Intent it = new Intent(activity, NutsLoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("NUTS_USER_SETTING", "NUTS_USER_SETTING");
                it.putExtras(bundle);
                activity.startActivity(it);
            } else {
                if (userConfig.isLogout()) {
                    NutsGameUtils.showLoginActivity(activity);
                }
            }
        }

    }


    /**
     * 修改语言
     *
     * @param language
     */
    public static void updateLang(String language) {
        NutsSDKConfig.setLanguage(language);
    }

    /**
     * 退出登录
     *
     * @param activity
     */
    public static synchronized void NutsLogOUt(Activity activity, final LogOutCallback callback) {

        try {
            UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
            if (userConfig != null) {
                // The clears tied to each user type are followed by unconditional clears of all
                // three fields below, so the result is the same for every user type.
                if (userConfig.getUserType() != null && userConfig.getUserType().equals("NUTS_USER_NUTS")) {
                    userConfig.setNutsLogin(null);
                }
                if (userConfig.getUserType() != null && userConfig.getUserType().equals("NUTS_USER_GUEST")) {
                    userConfig.setGuestLogin(null);
                }

                if (userConfig.getUserType() != null && userConfig.getUserType().equals("NUTS_USER_FACEBOOK")) {
                    userConfig.setFacebookLogin(null);
                }

                userConfig.setTicket(null);
                userConfig.setUserID(0);
                userConfig.setUsername(null);
                userConfig.setUserpw(null);
                userConfig.setUserType(null);
                userConfig.setLogout(true);
                userConfig.setFacebookLogin(null);
                userConfig.setGuestLogin(null);
                userConfig.setNutsLogin(null);
                DBManager.getInstance().getDao(UserConfig.class).newOrUpdate(userConfig);
                // The activity is matched by simple class name only, so any class named
                // NutsLoginActivity is finished here.
                if (activity.getClass().getSimpleName().equals("NutsLoginActivity")) {
                    activity.finish();
                }

                if (!FacebookSdk.isInitialized())
                    FacebookSdk.sdkInitialize(activity.getApplicationContext());

                LoginManager.getInstance().logOut();
                callback.onResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
        }
        // Written whatever happened above, including when no user row exists; the EN and AR login
        // paths send the user to the login screen while this mark is set, and runLogin clears it.
        NutsSharePrefence mSp = new NutsSharePrefence(activity);
        mSp.saveString("NutsLogOut", "NutsLogOut");
    }


    /**
     * 退出游戏
     *
     * @param context
     */

    public static void ExitGame(Activity context, final ExitCallBack callBack) {
        NutsPopuDialog dialog = new NutsPopuDialog(context);
        dialog.showDialog(context.getWindow().getDecorView(), NutsLangConfig.getInstance().findMessage("exitmessage"),
                NutsLangConfig.getInstance().findMessage("exit"), NutsLangConfig.getInstance().findMessage("cancel"));
        dialog.setDialogCallback(new NutsDialogCallback() {
            @Override
            public void onCancel() {
                callBack.cancel();
            }

            @Override
            public void bind() {
                callBack.exit();
            }

            @Override
            public void inGame() {
                callBack.cancel();

            }
        });
    }

    /*
     * 注册
     */
    public void Register(JsonCallback callback, String username, String pw, String replypw) {
        mNutsAPI.NutsSignUp(callback, username, pw, replypw);

    }

    /**
     * Sends a log only when the current user id is greater than 1000; a user id of 1000 or lower
     * sends nothing and never calls the callback. A ParseException from the API layer is printed
     * and the callback is not called.
     */
    public void PushLog(JsonCallback callback, String data) {
        if (NutsSDKConfig.getUserid() > 1000) {
            try {
                mNutsAPI.PushLog(callback, NutsSDKConfig.getUserid(), data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录
     */

    public void Login(JsonCallback callback, String userName, String pw) {
        mNutsAPI.NUtsLogin(callback, userName, pw);
    }

    public void PushLog(String plog) {

    }

    /**
     * 游客登录
     *
     * @param callback
     * @param GUID
     */
    public void GuestLogin(JsonCallback callback, String GUID) {
        mNutsAPI.NUtsGustLogin(callback, GUID);
    }

    //检查账号存在接口
    public void regAccount(JsonCallback callback, String array) {
        mNutsAPI.backendaccountexist(callback, array);
    }


    /*
     * 获取游客绑定信息
     */
    public void GuestInfo(JsonCallback callback, String client_id, String time, String sign) {
        mNutsAPI.getGuestInfo(callback, client_id, time, sign);
    }

    /*
     * 获取邮箱验证码
     */
    public void getEmialCode(JsonCallback callback, String mail, String type) {
        mNutsAPI.NUtsBindEmialCode(callback, mail, type);
    }

    /**
     * 通过验证码重置密码
     *
     * @param callback
     * @param email
     */
    public void BackendResetPasswordByCode(JsonCallback callback, String email, String code, String userpw) {
        mNutsAPI.backendResetPasswordByCode(callback, email, code, userpw);
    }


    /*
     * 绑定Email
     */
    public void BindEmail(JsonCallback callback, String username, String pw, String email) {
        mNutsAPI.NUtsBindEmial(callback, username, pw, email);
    }

    /*
     * 绑定账户 [Username,Pw,Replypw:确认密码])
     */
    public void BindNuts(JsonCallback callback, String userid, String username, String pw, String replypw) {
        mNutsAPI.NutsGuestBind(callback, userid, username, pw, replypw);
    }


    /*
     * Facebook游客帐号绑定Nuts账号
     */
    public void FacebookBindNuts(JsonCallback callback, String username, String pw, String replypw, String ticket) {
        mNutsAPI.NutsFacebookBind(callback, username, pw, replypw, ticket);
    }


    /**
     * NutsBindFacebook
     *
     * @param callback
     * @param accessToken
     * @param ticket
     * @param platform
     */

    public void NUtsBindFacebook(JsonCallback callback, String accessToken, String ticket, String platform) {
        mNutsAPI.NutsBindFacebook(callback, accessToken, ticket, platform);
    }

    /**
     * 获取用户余额
     *
     * @param callback
     * @param userId
     */
    public void UserBlance(JsonCallback callback, String userId) {
        mNutsAPI.NutsUserBalance(callback, userId);
    }


    /*
     * 获取第三方商品列表
     */
    public void ThirdProductList(JsonCallback callback) {
        mNutsAPI.thirdProductList(callback);
    }

    /*
     * 充值
     */
    public void NutsVietnamRecharge(JsonCallback callback, String ServerId, String itemId, String expram, String messages, String serial, String pin, int productId, String ticket) {
        mNutsAPI.NutsVietnamRecharge(callback, ServerId, itemId, expram, messages, serial, pin, productId, ticket);
    }

    //用户登录
    public void NUtsOauthOnter(JsonCallback callback, String ticket, String token) {
        mNutsAPI.NUtsOauthOnter(callback, ticket, token);
    }

    /*
     * 后台发送邮件接口,向该邮箱发送邮件
     */
    public void BackendResetPasswordEmailSend(JsonCallback callback, String email) {
        mNutsAPI.backendResetPasswordEmailSend(callback, email);
    }

    /*
     * 获取商品信息
     */
    public void getPruductInfo(JsonCallback callback, String ticket, String productID) {
        // First request of the getUserBlan chain; its reply is parsed as PayPriceBean.
        mNutsAPI.getProductInfo(callback, ticket, productID);
    }

    /*
     * 获取订单的id
     */
    public void getapplyGoogleIap(JsonCallback callback, String ticket, String productID, String severID, String gameExt) {
        // Second request of the getUserBlan chain; its reply is parsed as PayOrderID, whose
        // transaction id becomes the stored order id.
        mNutsAPI.getapplyGoogleIap(callback, ticket, productID, severID, gameExt);
    }

    /**
     * @param callback
     * @param orderId
     */
    public void NotifyGoogle(JsonCallback callback, String orderId) {
        mNutsAPI.NotifyGoogle(callback, orderId);
    }

    /**
     * 订阅校验
     *
     * @param callback
     * @param orderId
     */
    public void NotifySubs(JsonCallback callback, String orderId) {
        mNutsAPI.NotifySubs(callback, orderId);
    }


    /**
     * 统计邀请
     */
    public void PushInvite(JsonCallback callback, String inviteId, String purl) {
        mNutsAPI.PushInvite(callback, inviteId, purl);
    }

    /**
     * 生成邀请链接
     */
    public void InviteInfo(JsonCallback callback, String guestId) {
        mNutsAPI.InviteInfo(callback, guestId);
    }

    /**
     * 显示邀请好友数量
     *
     * @param callback
     * @param uuid
     */
    public void InviteBonus(JsonCallback callback, String uuid, int bonus) {
        mNutsAPI.InviteBonus(callback, uuid, bonus);
    }

    /**
     * Stores the shared callback and returns one cached Facebook helper, built for the activity of
     * the first call and reused for every later activity.
     */
    public static NutsFaceBookSupport getFacebookSupport(Activity activity, NutsSDKCallback callback) {
        mNutaSDKCallback = callback;
        if (facebookSupport == null) {
            facebookSupport = new NutsFaceBookSupport(activity);
        }
        return facebookSupport;
    }

    /**
     * @param activity 游客账号绑定Facebook
     * @param callback
     */
    public static void faceBookBind(Activity activity, NutsSDKCallback callback) {
        NutsSharePrefence mSp = new NutsSharePrefence(activity);
        mSp.saveString("faceBookBind", "faceBookBind");
        mNutaSDKCallback = callback;
        NutsConstant.isNUtsBindFacebook = true;
        activity.startActivity(new Intent(activity, NutsFacebookActivity.class));
    }


    /**
     * Opens the system share chooser for an image URI with request code 17, so the result reaches
     * the calling activity's onActivityResult under that code. A null activity or URI is logged
     * and ignored.
     */
    public static void sharePhoto(Activity activity, Uri uri) {
        if (activity == null) {
            Log.e("sharePhoto", "activity == null");
            return;
        }
        if (uri == null) {
            Log.e("sharePhoto", "uri == null");
            return;
        }
        Log.e("sharePhoto", uri.toString());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivityForResult(Intent.createChooser(intent, "SHARE VIA"), 17);
    }

    /**
     * Decodes the file to a Bitmap and inserts it into MediaStore, which adds a copy to the
     * device's image store, then shares the URI that comes back. If the insert returns null,
     * Uri.parse throws, the catch prints it and no chooser appears. The stream is closed in
     * finally on every path.
     */
    public static void sharePhoto(Activity activity, String imgPath) {
        if (activity == null) {
            Log.e("sharePhoto", "activity == null");
            return;
        }
        if (imgPath == null) {
            Log.e("sharePhoto", "uri == null");
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            String storeUrl = MediaStore.Images.Media.insertImage(
                    activity.getContentResolver(), bitmap, null, null);
            Uri imageUri = Uri.parse(storeUrl);

            Log.e("sharePhoto", "path---" + imgPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            activity.startActivityForResult(Intent.createChooser(intent, "SHARE VIA"), 17);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

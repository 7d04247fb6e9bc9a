/*
 * Runs one in-app purchase through the billing helper: setup, an inventory query that reissues
 * unconsumed purchases, the purchase flow, a server notification, and finally consumption or a
 * subscription notice. A single shared instance holds the helper, the purchase config, the
 * `isBuys` mode and the `isPaySucess` flag. Every async callback reads that shared state. The
 * caller must run `initIabHelper` successfully before `queryAndConsume`. The host activity must
 * forward `onActivityResult` to `handleActivityResult`, or the purchase listener never fires.
 * `dispose` or `disposes` clears both the helper and the shared instance, so the next
 * `getInstance` builds a fresh one.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.PaySucessBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.billing.IabHelper;
import com.weltario.play.utils.billing.IabResult;
import com.weltario.play.utils.billing.Inventory;
import com.weltario.play.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NutsGooglePayHelp {
    private static final String TAG = "NutsSDK_1.0";


    /**
     * Host activity. When `isBuys` is true, nearly every failure path finishes it after reporting
     * to the global pay callback, so it acts as a screen used only for the purchase.
     */
    private Activity mActivity;
    /**
     * Shared instance returned by `getInstance`. `dispose` and `disposes` set it back to null.
     */
    static NutsGooglePayHelp mNutsGooglePayHelp;
    /**
     * Purchase settings. Its reference id is the SKU that is bought and later checked in
     * inventory, and its order id is passed as the last argument of `launchPurchaseFlow`.
     */
    private PayConfig mPayconfig;
    /**
     * Set to true only when helper setup succeeds inside `initIabHelper`. `queryAndConsume`
     * refuses to run while it is false.
     */
    public boolean isPaySucess = false;

    private boolean needBuy = false;


    /**
     * True when the caller is actively buying. Failures then close the activity and notify the pay
     * callback. When false, most paths just return silently.
     */
    private boolean isBuys;
    /**
     * Nulled by `dispose`/`disposes`. Async callbacks re-check it because a dispose can happen
     * before their results arrive.
     */
    private IabHelper mIabhelp;

    //交易类型
    private String mPayType = "inapp";


    /**
     * Scratch list and map used by `buyProduct` when it appends the reference id to the stored
     * order list.
     */
    List<Map<String,String>> lists;
    Map<String,String> map;
    /**
     * Holds the last purchase picked up while reissuing owned in-app items.
     */
    Purchase mPurchaseQuery;

    /**
     * Creates the helper with debug logging on, but does not start setup. `initIabHelper` does
     * that.
     */
    public NutsGooglePayHelp(Activity activity, PayConfig payConfig, boolean isBuys) {
        mActivity = activity;
        this.isBuys = isBuys;
        mIabhelp = new IabHelper(mActivity);
        mIabhelp.enableDebugLogging(true);
        mPayconfig = payConfig;
    }


    /**
     * Lazily creates the shared instance. Once it exists, the arguments are ignored. For example,
     * a second call with a different `PayConfig` still gets the first config until `dispose`
     * clears the instance.
     */
    public static NutsGooglePayHelp getInstance(Activity activity, PayConfig payConfig, boolean isBuys) {
        if (mNutsGooglePayHelp == null) {
            mNutsGooglePayHelp = new NutsGooglePayHelp(activity, payConfig, isBuys);
        }
        return mNutsGooglePayHelp;
    }

    /**
     * 初始化支付服务
     */

    public void initIabHelper(final GooglePayCalback googlePayCalback) {
        // Completes at once when the helper is already set up, without starting setup a second
        // time. On that path `isPaySucess` keeps whatever value it had.
        NutsLogger.d("Google支付初始化");

        try {
            if (mIabhelp.mSetupDone) {
                googlePayCalback.onSucess();
                return;
            }

            mIabhelp.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Setup failed: clear the flag. When buying, report it and close the screen.
                    // The caller's callback is told in every case.
                    if (result.isFailure()) {
                        isPaySucess = false;
                        NutsLogger.d("Google支付初始化失败"+result.getMessage());
                        if (isBuys) {
                            if (NutsGameSDK.getNutsPayCallback()!=null){
                                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                            }
                            mActivity.finish();
                        }
                        googlePayCalback.onFail("IabSetup failed:" + result.getMessage());
                        return;
                    }

                    // The helper may have been disposed while setup was running, so stop without
                    // calling back.
                    if (mIabhelp == null) {
                        if (isBuys) {
                            mActivity.finish();
                        }
                        return;
                    }
                    if (result.isSuccess()) {
                        Log.d(TAG, "Google支付初始化成功");

                        isPaySucess = true;
                        googlePayCalback.onSucess();
                    }
                }
            });
        } catch (Exception e) {

            // Exceptions from `startSetup` reach only the global pay callback, and only when
            // `isBuys` is true. The `googlePayCalback` passed in hears nothing on this path.
            if (isBuys) {
                if (NutsGameSDK.getNutsPayCallback()!=null){
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败:"+e.getMessage());
                }
                mActivity.finish();
            }
            NutsLogger.d("Google支付初始化失败"+e.getMessage());
            isPaySucess = false;
        }


    }

    /**
     * 查询商品价格
     **/
    public void queryLocalPrice(final String skuType, final ArrayList<String> skuList, final NutsGetSkuDetailsCallback callback) {
        try {
            // With no callback there is nothing to report to, so the request is dropped after a
            // console message.
            if (callback == null) {
                System.out.println("NutsGetSkuDetailsCallback is null.");
                return;
            }
            if (mIabhelp == null) {
                callback.onFail("mIabhelp == null");
                return;
            }
            // An empty or null SKU list is reported as a failure rather than sent as a query.
            if (skuList == null || skuList.size() == 0) {
                callback.onFail("skuList == null or skuList.size() == 0");
                return;
            }
            // Lazy setup: the price query runs from the setup success callback. The return
            // prevents a second query on the direct path below.
            if (!mIabhelp.isSetupDone()) {

                initIabHelper(new GooglePayCalback() {
                    @Override
                    public void onSucess() {
                        mIabhelp.querySkuDetailsAsync(skuType,skuList, callback);
                    }

                    @Override
                    public void onFail(String msg) {
                        callback.onFail(msg);
                    }
                });
                return;
            }
            mIabhelp.querySkuDetailsAsync(skuType,skuList, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Remembers the purchase type so the purchase listener can show the "owned item" toast only
     * for "inapp".
     */
    public void queryAndConsume(final String payType) {
        mPayType = payType;
        // Requires an earlier successful `initIabHelper`. Otherwise it fails fast, and closes the
        // screen when buying.
        if (!isPaySucess) {
            if (isBuys) {
                if (NutsGameSDK.getNutsPayCallback()!=null){
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                }
                mActivity.finish();
            }
            return;
        }

        if (mIabhelp == null) {
            if (isBuys) {
                if (NutsGameSDK.getNutsPayCallback()!=null){
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化:mIabhelp== null");
                }
                mActivity.finish();
            }
            return;
        }
        try {
            // Unlike the guards above, this one reports failure without finishing the activity.
            if (!mIabhelp.mSetupDone) {
                if (NutsGameSDK.getNutsPayCallback()!=null){
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                }
                return;
            }
            mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // A null inventory ends the query silently, with no callback and no finish.
                    if (inventory==null){
                        Log.d(getClass().getName(),"查询失败"+"Inventory==null");
                        return;
                    }
                    Log.d(getClass().getName(),"查询完成"+result.getMessage());
                    Log.d(getClass().getName(),"是否是购买"+isBuys);
                    if (mIabhelp == null) {
                        if (isBuys) {
                            mActivity.finish();
                            if (NutsGameSDK.getNutsPayCallback()!=null){
                                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                            }
                        }
                        return;
                    }
                    if (result.isFailure()) {
                        if (isBuys) {
                            mActivity.finish();
                            if (NutsGameSDK.getNutsPayCallback()!=null){
                                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                            }
                        }
                        return;
                    }

                    // Subscriptions skip the reissue scan and go straight to the purchase flow.
                    if(payType.equals("subs")){
                        if (isBuys) {
                            buyProduct(payType);
                        }
                        return;
                    }

                    // In-app items still owned here have not been consumed yet. Each is sent to
                    // the server again through `doResult` with `isBudan` true, so no success toast
                    // is shown. For example, owned SKUs [a, b] that are both "inapp" lead to two
                    // `NotifyGoogle` calls.
                    List<String> list = inventory.getAllOwnedSkus();
                    if (list != null && list.size() > 0) {
                        Log.d(TAG, "lost order number:" + list.size());
                        for (String skuName : list){
                            if(inventory.hasPurchase(skuName)){
                                mPurchaseQuery = inventory.getPurchase(skuName);
                                if(mPurchaseQuery!=null && mPurchaseQuery.getItemType().equals("inapp")){
                                    Log.d(TAG,"You have missing items,start reissuing them:"+skuName);
                                    doResult(mPurchaseQuery,true);
                                }
                            }
                        }

                        if (isBuys) {

                            // If the SKU being bought is itself still owned, it is among the items
                            // reissued above, so the user gets a toast instead of a second
                            // purchase.
                            if (!inventory.hasPurchase(mPayconfig.getReferenceId())) {
                                buyProduct(payType);
                            }
                            else{
                                NutsToast.getInstence().ToastShow(mActivity, "Your purchase is missing and is being reissued.", 3);
                            }
                        }
                    } else {
                        // Nothing is owned, so the purchase starts directly when buying.
                        if (isBuys) {
                            buyProduct(payType);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (isBuys) {
                mActivity.finish();
                if (NutsGameSDK.getNutsPayCallback()!=null){
                    NutsGameSDK.getNutsPayCallback().onFail(e.getMessage());
                }
            }
            NutsLogger.d("查询异常");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void buyProduct(String payType) {
        try {
            // Read, modify, write of the stored "NutsOrderid" list. Each call appends one entry,
            // so buying the same reference id twice stores it twice.
            lists = NutsSharePrefence.getInfo(mActivity, "NutsOrderid");
            map = new HashMap<>();
            map.put("orderid",mPayconfig.getReferenceId());
            lists.add(map);

            NutsSharePrefence.saveInfo(mActivity,"NutsOrderid",lists);

            // The purchase config is saved to the database before the flow launches.
            DBManager.getInstance(mActivity).getDao(PayConfig.class).newOrUpdate(mPayconfig);

            NutsLogger.d("GooglePay: 没有消耗的商品，开始购买:"+ mPayconfig.getOrderid());
            // Request code 101 with the order id as extra data. The outcome arrives in
            // `mPurchaseFinishedListener` only after the host activity passes its result to
            // `handleActivityResult`.
            mIabhelp.launchPurchaseFlow(mActivity, mPayconfig.getReferenceId(), payType, 101, mPurchaseFinishedListener, mPayconfig.getOrderid());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (NutsGameSDK.getNutsPayCallback()!=null){
                NutsGameSDK.getNutsPayCallback().onFail(e.getMessage());
            }
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (NutsGameSDK.getNutsPayCallback()!=null){
                NutsGameSDK.getNutsPayCallback().onFail(e.getMessage());
            }
            mActivity.finish();
        }
    }


    /*************************购买成功************************************/
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Handles the purchase outcome. Failures end the screen, and success branches by item
            // type to either the subscription notice or the server notification plus consume.
            if (mIabhelp == null) {
                NutsLogger.d("购买失败：mIabhelp == null");
                mActivity.finish();
                if (NutsGameSDK.getNutsPayCallback()!=null){
                    NutsGameSDK.getNutsPayCallback().onFail("购买失败：mIabhelp == null");
                }
                return;
            }
            if (result.isFailure()) {
                // Response 7 is reported to the callback as "Item has owned.". The
                // customer-service toast is shown only for "inapp" purchases.
                if (result.getResponse() == 7) {
                        if(mPayType.equals("inapp")){
                            NutsToast.getInstence().ToastShows(mActivity, "Please contact our customer service to solve this problem.");
                        }
                        if (NutsGameSDK.getNutsPayCallback()!=null){
                            NutsGameSDK.getNutsPayCallback().onFail("Item has owned.");
                        }
                        mActivity.finish();
                }
                else if(result.getResponse()==IabHelper.IABHELPER_USER_CANCELLED){
                    if (NutsGameSDK.getNutsPayCallback()!=null){
                        NutsGameSDK.getNutsPayCallback().onCancel();
                    }
                    mActivity.finish();
                }
                else{
                    // Any other failure message is pushed to the remote log with empty callbacks,
                    // then reported as a failure.
                    NutsGameSDK.getInstance().PushLog(new JsonCallback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailure(Exception ex) {

                        }
                    },result.getMessage());

                    NutsLogger.d("购买失败：result.isFailure():" +result.getMessage());
                    mActivity.finish();
                    if (NutsGameSDK.getNutsPayCallback()!=null){
                        NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                    }
                }
                return;
            }
            if (result.isSuccess()) {

                // The exchange flag is reset before the server is notified. A successful
                // `NotifyGoogle` sets it back to true.
                new NutsSharePrefence(mActivity).saveBoolean(NutsConstant.exchange, false);

                NutsLogger.d("购买成功，开始执行消耗");
                // Subscriptions are only reported to the server and never consumed. In-app items
                // go through `doResult`, then `NotifyGoogle`, then consume.
                if(purchase.getItemType().equals("subs")){

                    acknowledgeSubs(purchase);

                }
                else{
                    doResult(purchase, false);
                }

            }
        }
    };

    private void acknowledgeSubs(Purchase purchase){
        // The whole `Purchase` is serialized with Gson as the server payload.
        String order = new Gson().toJson(purchase);
        if (isBuys) {
            // The loading dialog appears only when buying and when the activity window has focus.
            if (mActivity.hasWindowFocus()) {
                NutsGameUtils.showProgrssDialog(mActivity, true, "Loading...");
            }
        }

        NutsGameSDK.getInstance().NotifySubs(new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG,"订阅兑换结果："+response);

                NutsGameUtils.hideProgressDialog();

                // An empty or unparseable response, or one without data, returns here. The
                // activity stays open and no callback is made.
                if (response != null && !response.isEmpty()) {
                    PaySucessBean payResult = NutsGameUtils.getInstance().StringToBaen(response, PaySucessBean.class);
                    if (payResult == null || payResult.getData()==null) {
                        return;
                    }
                    if (payResult.getCode() == 1) {

                        Bundle bundle = new Bundle();
                        // String concatenation turns a null value into the text "null". For
                        // example, a missing currency becomes "null", not an absent key.
                        bundle.putString("PAY_NUTSVALUE", ""+payResult.getData().getNutsValue());
                        bundle.putString("PAY_CURRENCY", ""+payResult.getData().getTradeCurrency());
                        bundle.putString("PAY_TRANSACTIONID", ""+payResult.getData().getTransactionId());

                        if (NutsGameSDK.getNutsPayCallback()!=null){
                            NutsGameSDK.getNutsPayCallback().onSuccess(bundle);
                        }

                    } else {
                        // Any code other than 1 shows the server message for that code. In both
                        // branches the activity is finished, whether or not `isBuys` is true.
                        NutsGameUtils.showServiceInfo(mActivity,payResult.getCode());
                    }
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(Exception ex) {
                Log.e(TAG,"订阅兑换结果失败："+ex.getMessage());
                NutsGameUtils.hideProgressDialog();
                if (isBuys) {
                    mActivity.finish();
                    if (NutsGameSDK.getNutsPayCallback()!=null) {
                        NutsGameSDK.getNutsPayCallback().onFail(ex.getMessage());
                    }
                }
                // A network failure disposes the helper, and the subscription purchase stays as it
                // was.
                dispose();
            }
        },order);
    }

    /***************************消耗掉商品*******************************/
    private void doConsume(Purchase purchase, boolean needBuy) {
        // Remembers `needBuy`, then starts consumption. The result arrives in
        // `mConsumeFinishedListener`.
        try {
            this.needBuy = needBuy;
            mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // Another async helper operation is still running, so the consume is reported as a
            // failure.
            if (NutsGameSDK.getNutsPayCallback()!=null){
                NutsGameSDK.getNutsPayCallback().onFail("Error consuming "+purchase.getOrderId()+". Another async operation in progress.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************消耗掉什么商品是返回结果*******************************/
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Ends a consume. Both success and failure dispose the helper and the shared instance, so
        // any later payment work needs a fresh `getInstance` and `initIabHelper`.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The dialog is hidden only when the window has focus and the user is buying, which
            // mirrors the conditions under which it was shown.
            if (mActivity.hasWindowFocus()) {
                if (isBuys) {
                    NutsGameUtils.hideProgressDialog();
                }
            }
            NutsLogger.d(purchase.toString());
            if (mIabhelp == null) return;

            if (result.isFailure()) {
                NutsLogger.d("消耗失败");
                dispose();
            }
            if (result.isSuccess()) {
                NutsLogger.d("消耗成功");
                dispose();
            }

        }
    };


    /**
     * Reports an in-app purchase to the server. Code 1 with data means the server accepted it.
     * `isBudan` is true for reissued items and suppresses the success toast.
     */
    public void NotifyGoogle(final Purchase purchase, final boolean isBudan) {
        String order = new Gson().toJson(purchase);
        if (isBuys) {
            if (mActivity.hasWindowFocus()) {
                NutsGameUtils.showProgrssDialog(mActivity, true, "Loading...");
            }
        }

        NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "商品兑换服务器响应成功，onSuccess: " + response);
                PaySucessBean payResult = NutsGameUtils.getInstance().StringToBaen(response, PaySucessBean.class);
                //发送成功
                if (payResult.getCode() == 1 && payResult.getData()!=null) {


                    // Persists a "PAY" marker and sets the exchange flag to true, undoing the
                    // reset made in the purchase listener.
                    NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(mActivity);
                    nutsSharePrefence.saveString("PAY","PAY");
                    nutsSharePrefence.saveBoolean(NutsConstant.exchange, true);

                    try {
                        // Consumption happens only after the server accepts the purchase. An
                        // uncredited purchase stays owned and is found again by later inventory
                        // scans.
                        mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback()!=null){
                            NutsGameSDK.getNutsPayCallback().onFail("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /***********************事件统计******************************/
                    NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(),"NutsGooglePay", "af_revenue",""+payResult.getData().getNutsValue(),"Pay_Currency",payResult.getData().getTradeCurrency(),"Pay_transactionId", payResult.getData().getTransactionId() + "");

                    // Keys PAY_NUTSVALUE, PAY_CURRENCY and PAY_TRANSACTIONID carry the server's
                    // result to the game's success callback.
                    Bundle bundle = new Bundle();
                    bundle.putString("PAY_NUTSVALUE", ""+payResult.getData().getNutsValue());
                    bundle.putString("PAY_CURRENCY", payResult.getData().getTradeCurrency());
                    bundle.putString("PAY_TRANSACTIONID", String.valueOf(payResult.getData().getTransactionId()));

                    if (NutsGameSDK.getNutsPayCallback()!=null){
                        NutsGameSDK.getNutsPayCallback().onSuccess(bundle);
                    }

                    NutsGameUtils.hideProgressDialog();
                    // Reissued items skip the toast, so restoring a purchase does not announce a
                    // new one.
                    if (!isBudan) {
                        NutsToast.getInstence().ToastShow(mActivity, NutsLangConfig.getInstance().findMessage("19"), 3);
                    }

                    // The purchase screen is closed only in buy mode. In silent mode the activity
                    // stays.
                    if (isBuys) {
                        mActivity.finish();
                    }

                }
                else if (payResult.getCode() == -30) {

                    // On code -30 the purchase is still consumed. When buying, the screen closes
                    // and the server message is reported as a failure. Disposal is left to the
                    // consume listener.
                    try {
                        mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback()!=null){
                            NutsGameSDK.getNutsPayCallback().onFail("");
                        }
                    }

                    if (isBuys) {
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback()!=null){
                            NutsGameSDK.getNutsPayCallback().onFail(payResult.getMessage());
                        }
                    }

                } else {

                    // Any other code neither consumes nor credits. The purchase stays owned, so a
                    // later inventory scan sends it again.
                    NutsGameUtils.hideProgressDialog();
                    if (isBuys) {
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback()!=null) {
                            NutsGameSDK.getNutsPayCallback().onFail(payResult.getMessage());
                        }
                    }
                    dispose();
                }


            }

            @Override
            public void onFailure(Exception ex) {
                // On a network failure the purchase is not consumed, and the helper is disposed.
                NutsGameUtils.hideProgressDialog();
                if (isBuys) {
                    mActivity.finish();
                    if (NutsGameSDK.getNutsPayCallback()!=null){
                        NutsGameSDK.getNutsPayCallback().onFail(ex.getMessage());
                    }
                }
                dispose();
            }
        }, order);
    }


    /**
     * 当buy结果提交服务器完成后，刷新商品
     */
    private void doResult(final Purchase purchase, boolean isBudan) {
        // Every purchase result is routed through `NotifyGoogle`. `isBudan` only controls the
        // success toast.
        NotifyGoogle(purchase, isBudan);
    }




    /**
     * 查询是否有未消耗
     */
    public void checkLostOrder() {
        // Runs only when the database is ready, user row "1" has a ticket, the helper is set up
        // and a purchase config exists. Otherwise it returns silently.
        try {
            if (DBManager.getInstance()==null){
                return;
            }
            UserConfig mUserconfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
            if (mUserconfig != null && mUserconfig.getTicket() != null) {



                if (mIabhelp == null) {
                    return;
                }
                if (!mIabhelp.mSetupDone) {
                    return;
                }
                if (mPayconfig == null) {
                    return;
                }

                // Unlike the scan in `queryAndConsume`, this checks only the config's reference
                // id, not every owned SKU.
                mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {


                        if (mIabhelp == null) {
                            return;
                        }
                        if (result==null || inv == null){
                            return;
                        }

                        if (result.isFailure()) {
                            return;
                        }

                        // Without a reference id there is no SKU to look up, so the check stops.
                        if (mPayconfig.getReferenceId()==null){
                            return;
                        }
                        // An owned purchase of that SKU is resent silently with `needBuy` false.
                        if (inv.hasPurchase(mPayconfig.getReferenceId())) {
                            Purchase lostPurchase = inv.getPurchase(mPayconfig.getReferenceId());
                            NutsLogger.e("登录后，检查并补发订单：lostPurchase---" + lostPurchase);
                            resendOrder(lostPurchase, false);
                        }
                    }
                });
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            NutsGameUtils.pushLog(e.getMessage() + e.getCause());
            e.printStackTrace();
        }
    }

    /*************************补订单********************************/
    private void resendOrder(final Purchase purchase, final boolean needBuy) {
        // Resends a purchase without any dialog, toast or activity finish. Only a code-1 response
        // with data leads to consumption.
        try {
            String order = new Gson().toJson(purchase);
            NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: " + response);
                    PaySucessBean payResult = NutsGameUtils.getInstance().StringToBaen(response, PaySucessBean.class);
                    //发送成功
                    if (payResult.getCode() == 1 && payResult.getData()!=null) {

                        Log.d(TAG, "补单成功");

                        NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(mActivity);
                        // Success sets the exchange flag to true, as in `NotifyGoogle`.
                        nutsSharePrefence.saveBoolean(NutsConstant.exchange, true);

                        /***********************事件统计******************************/
                        NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(),"NutsGooglePay", "af_revenue",payResult.getData().getNutsValue() + "","Pay_Currency",payResult.getData().getTradeCurrency(),"Pay_transactionId", payResult.getData().getTransactionId() + "");
                        Bundle bundle = new Bundle();
                        bundle.putString("PAY_NUTSVALUE", ""+payResult.getData().getNutsValue());
                        bundle.putString("PAY_CURRENCY", payResult.getData().getTradeCurrency());
                        bundle.putString("PAY_TRANSACTIONID", String.valueOf(payResult.getData().getTransactionId()));

                        //刷新商品
                        doConsume(purchase, needBuy);
                    }

                }

                // A network failure is ignored, so the purchase stays owned and can be found by
                // the next check.
                @Override
                public void onFailure(Exception ex) {
                }
            }, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tracking event with a random UUID action id and a time in whole seconds. For
     * example, 12345678 ms becomes 12345.
     */
    private void Track_Sucess() {
        TrackingBean bean = new TrackingBean();
        bean.setActionId(UUID.randomUUID().toString());
        bean.setTime(System.currentTimeMillis() / 1000);
        bean.setMachineId(Installations.id(mActivity));
        bean.setUserid(NutsSDKConfig.getUserid());
        bean.setTrackData("null");
        bean.setAction("Track_Gogole_Pay_Success");
        NutsTracking.tracking(bean);
    }



    /**
     * `disposeWhenFinished` lets a running helper operation complete before releasing it. The
     * helper and the shared instance are cleared even if that call throws.
     */
    public void dispose() {
        try {
            if (mIabhelp!=null){
                mIabhelp.disposeWhenFinished();
                mIabhelp = null;
                mNutsGooglePayHelp=null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            mIabhelp = null;
            mNutsGooglePayHelp=null;
        }
    }

    /**
     * Same as `dispose`, but it calls `dispose` on the helper directly instead of
     * `disposeWhenFinished`.
     */
    public void disposes() {
        try {
            if (mIabhelp!=null){
                mIabhelp.dispose();
                mIabhelp = null;
                mNutsGooglePayHelp=null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            mNutsGooglePayHelp=null;
            mIabhelp = null;
        }
    }




    /**
     * Reports the outcome of `initIabHelper`. `onSucess` means the helper is ready for queries.
     */
    public  interface GooglePayCalback{
        public void onSucess();
        public void onFail(String mesasge);
    }

    /**
     * Must be called from the host activity's `onActivityResult`. Results are dropped once the
     * helper is disposed or while it is not yet set up.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){

        if (mIabhelp == null) return;

        // Pass on the activity result to the helper for handling
        if (!mIabhelp.mSetupDone) {
            return;
        }

        mIabhelp.handleActivityResult(requestCode, resultCode, data);

    }

}

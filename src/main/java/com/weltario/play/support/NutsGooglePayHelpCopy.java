/*
 * Runs in-app purchases and recovers owned items through an IabHelper billing wrapper, and reports
 * the outcome to the SDK's global pay callback. A caller gets the shared instance, runs
 * initIabHelper, then runs queryAndConsume. That lists owned SKUs and sends each owned purchase to
 * the server through NotifyGoogle. In buy mode it also starts buyProduct when the configured SKU
 * is not already owned. The purchase listener feeds a successful purchase into the same server
 * notify, server codes 1 and -30 start a consume, and the consume listener disposes the helper.
 * The helper, activity and mode flag are shared by every async callback, and the activity must
 * forward handleActivityResult so purchase results arrive.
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

/**
 * Each instance owns one helper. The static field lets getInstance reuse the instance until
 * dispose or disposes clears both the helper and that field.
 */
public class NutsGooglePayHelpCopy {
    /**
     * Debug tag, for your filtering pleasure!
     */
    private static final String TAG = "NutsSDK_1.0";
    /**
     * Used as the context for preferences, the database and toasts, and also as the screen that is
     * finished when a buy-mode flow ends or fails.
     */
    private Activity mActivity;
    /**
     * When false, queryAndConsume only reissues owned purchases and never calls buyProduct. Most
     * failure paths then skip the pay callback and leave the activity open.
     */
    private boolean isBuys;
    /**
     * Its referenceId is the SKU that is bought and checked in the inventory; its orderid travels
     * as the purchase payload.
     */
    private PayConfig mPayconfig;
    /**
     * Set to null by dispose and disposes, so every async callback checks it before use, because
     * disposal can happen while a query or consume is still pending.
     */
    private IabHelper mIabhelp;
    /**
     * Set true only inside a successful startSetup callback; queryAndConsume refuses to run unless
     * it is true.
     */
    public boolean isPaySucess = false;

    //懒汉式 单例
    static NutsGooglePayHelpCopy mNutsGooglePayHelp;

    /**
     * @param activity
     * @param payconfig
     * @param isBuy     是否购买（不消耗）true，还是消耗历史订单 false
     */
    public NutsGooglePayHelpCopy(Activity activity, PayConfig payconfig, boolean isBuy) {
        this.mActivity = activity;
        this.isBuys = isBuy;
        // The helper is created here but not connected; startSetup runs later in initIabHelper.
        mIabhelp = new IabHelper(mActivity);
        mIabhelp.enableDebugLogging(true);
        this.mPayconfig = payconfig;
    }

    /**
     * The arguments take effect only when no instance exists. Later calls return the existing
     * instance with its first activity, config and mode until a dispose clears the field.
     */
    public static NutsGooglePayHelpCopy getInstance(Activity activity, PayConfig payconfig, boolean isBuy) {
        if (mNutsGooglePayHelp == null) {
            mNutsGooglePayHelp = new NutsGooglePayHelpCopy(activity, payconfig, isBuy);
        }
        return mNutsGooglePayHelp;
    }

    /**
     * Reports through googlePayCalback whether the helper is ready. A failed setup in buy mode
     * also fails the pay callback and finishes the activity before googlePayCalback.onFail runs.
     */
    public void initIabHelper(final GooglePayCalback googlePayCalback) {
        NutsLogger.d("Google支付初始化");
        try {
            // Avoids running startSetup twice on one helper. isPaySucess is not changed on this
            // path.
            if (mIabhelp.mSetupDone) {
                googlePayCalback.onSucess();
                return;
            }

            mIabhelp.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        isPaySucess = false;
                        NutsLogger.d("Google支付初始化失败" + result.getMessage());
                        if (isBuys) {
                            if (NutsGameSDK.getNutsPayCallback() != null)
                                NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                            mActivity.finish();
                        }
                        googlePayCalback.onFail("IabSetup failed:" + result.getMessage());
                        return;
                    }
                    // The helper may have been disposed while setup ran; then neither callback is
                    // told anything.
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
            // An exception thrown synchronously by startSetup reaches only the pay callback, and
            // only in buy mode; googlePayCalback is not called here.
            if (isBuys) {
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败:" + e.getMessage());
                mActivity.finish();
            }
            NutsLogger.d("Google支付初始化失败" + e.getMessage());
            isPaySucess = false;
        }
    }


    //获取本地Google商品价格
    public void queryLocalPrice(final String skuType, final ArrayList<String> skuList, final NutsGetSkuDetailsCallback callback) {
        try {
            if (callback == null) {
                System.out.println("NutsGetSkuDetailsCallback is null.");
                return;
            }
            if (mIabhelp == null) {
                callback.onFail("mIabhelp == null");
                return;
            }
            if (skuList == null || skuList.size() == 0) {
                callback.onFail("skuList == null or skuList.size() == 0");
                return;
            }
            // An unfinished setup is run first, and the query moves into its success branch. A
            // setup failure is passed to callback.onFail with the setup message.
            if (!mIabhelp.isSetupDone()) {
                initIabHelper(new GooglePayCalback() {
                    @Override
                    public void onSucess() {
                        mIabhelp.querySkuDetailsAsync(skuType, skuList, callback);
                    }

                    @Override
                    public void onFail(String message) {
                        callback.onFail(message);
                    }
                });
                return;
            }
            mIabhelp.querySkuDetailsAsync(skuType, skuList, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1.先在本地查询订单信息
     * 2.遍历本地订单是否有相同的订单存在，如果存在，直接发送到服务器进行兑换验证，否则继续。
     * 3.查看是否有未兑换掉的
     * 4.如果有，发送到服务器兑换，兑换成功后买必需品，和不必需品都消耗成功
     * 5.如果没有，直接支付必需品商品
     */
    public void queryAndConsume() {
        // Precondition: initIabHelper must have completed a successful setup on this helper.
        if (!isPaySucess) {
            if (isBuys) {
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                mActivity.finish();
            }
            return;
        }

        if (mIabhelp == null) {
            if (isBuys) {
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化:mIabhelp== null");
                mActivity.finish();
            }
            return;
        }
        try {
            // This check reports failure whatever the mode, but it does not finish the activity.
            if (!mIabhelp.mSetupDone) {
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail("Google支付初始化失败");
                return;
            }
            mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // A null inventory ends the flow silently: there is no callback, and a
                    // buy-mode activity stays open.
                    if (inv == null) {
                        Log.d(getClass().getName(), "查询失败Inventory==null");
                        return;
                    }
                    Log.d(getClass().getName(), "查询完成" + result.getMessage());
                    Log.d(getClass().getName(), "是否是购买" + isBuys);
                    if (mIabhelp == null) {
                        if (isBuys) {
                            mActivity.finish();
                            if (NutsGameSDK.getNutsPayCallback() != null)
                                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                        }
                        return;
                    }
                    if (result.isFailure()) {
                        if (isBuys) {
                            mActivity.finish();
                            if (NutsGameSDK.getNutsPayCallback() != null)
                                NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                        }
                        return;
                    }
                    // Each owned SKU is sent to the server as its own async NotifyGoogle call, so
                    // several can run together. mPurchaseQuery keeps the last one found.
                    List<String> purchases = inv.getAllOwnedSkus();
                    if (purchases != null && purchases.size() > 0) {
                        Log.d(TAG, "lost order number:" + purchases.size());
                        for (String purchase : purchases) {
                            if (inv.hasPurchase(purchase)) {
                                //补单
                                mPurchaseQuery = inv.getPurchase(purchase);
                                if (mPurchaseQuery != null) {
                                    Log.d(TAG, "You have missing items,start reissuing them:" + purchase);
                                    doResult(mPurchaseQuery);
                                }
                            }
                        }
                        // Example: owned SKUs a and b, and a config referenceId of c. Both a and b
                        // are notified, then buyProduct starts c. If referenceId were a, no
                        // purchase starts, and the flow ends through a's NotifyGoogle result.
                        if (isBuys && !inv.hasPurchase(mPayconfig.getReferenceId())) {
                            buyProduct();
                        }
                    } else {
                        if (isBuys) {
                            buyProduct();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (isBuys) {
                mActivity.finish();
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail("");
            }
            NutsLogger.d("查询异常");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    Purchase mPurchaseQuery;
    /**
     * 购买消耗商品，
     * 该商品可以无限制地购买
     * 希望用户可以多次购买该商品
     */
    List<Map<String, String>> lists;
    /**
     * One entry per purchase attempt, holding the SKU under key orderid.
     */
    Map<String, String> map;

    /**
     * Records the attempt in preferences and the database, then opens the billing purchase screen.
     * The result comes back through handleActivityResult into mPurchaseFinishedListener. Any
     * failure here fails the pay callback with an empty message and finishes the activity,
     * whatever the mode.
     */
    public void buyProduct() {
        try {
            lists = NutsSharePrefence.getInfo(mActivity, "NutsOrderid");
            map = new HashMap<String, String>();
            map.put("orderid", mPayconfig.getReferenceId());
            lists.add(map);
            NutsSharePrefence.saveInfo(mActivity, "NutsOrderid", lists);


            // The pay config is stored before the purchase screen opens, so it is already on disk
            // when the result arrives.
            DBManager.getInstance(mActivity).getDao(PayConfig.class).newOrUpdate(mPayconfig);
            NutsLogger.d("GooglePay: 没有消耗的商品，开始购买:" + mPayconfig.getOrderid());
            // Request code 101 must reach handleActivityResult unchanged for the helper to match
            // the result; orderid is passed as the purchase payload.
            mIabhelp.launchPurchaseFlow(mActivity,
                    mPayconfig.getReferenceId(),
                    101,
                    mPurchaseFinishedListener,
                    mPayconfig.getOrderid());

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (NutsGameSDK.getNutsPayCallback() != null)
                NutsGameSDK.getNutsPayCallback().onFail("");
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (NutsGameSDK.getNutsPayCallback() != null)
                NutsGameSDK.getNutsPayCallback().onFail("");
            mActivity.finish();
        }
    }

    //消耗订单
    private void doConsume(final Purchase purchase, boolean needbuy) {
        try {
            this.needBuy = needbuy;
            mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (NutsGameSDK.getNutsPayCallback() != null)
                NutsGameSDK.getNutsPayCallback().onFail("Error consuming " + purchase.getOrderId() + ". Another async operation in progress.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //计费点击结果回调
      private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mIabhelp == null) {
                NutsLogger.d("购买失败：mIabhelp == null");
                mActivity.finish();
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail("购买失败：mIabhelp == null");
                return;
            }
            if (result.isFailure()) {
                // Response 7 is reported as an already-owned item and a user cancel as a cancel.
                // Neither is pushed to the server log; every other failure is.
                if (result.getResponse() == 7) {
                    NutsToast.getInstence().ToastShows(mActivity, "Please contact our customer service to solve this problem.");
                    if (NutsGameSDK.getNutsPayCallback() != null)
                        NutsGameSDK.getNutsPayCallback().onFail("Item has owned.");
                    mActivity.finish();
                    return;
                }
                // A user cancel is reported as onCancel rather than onFail.
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    if (NutsGameSDK.getNutsPayCallback() != null)
                        NutsGameSDK.getNutsPayCallback().onCancel();
                    mActivity.finish();
                    return;
                }
                // Both callbacks are empty, so whether the log upload works does not change the
                // flow.
                NutsGameSDK.getInstance().PushLog(new JsonCallback() {
                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                }, result.getMessage());

                NutsLogger.d("购买失败：result.isFailure():" + result.getMessage());
                mActivity.finish();
                if (NutsGameSDK.getNutsPayCallback() != null)
                    NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                return;
            }
            if (result.isSuccess()) {
                // The exchange flag stays false until the server confirms; NotifyGoogle sets it
                // true on code 1.
                new NutsSharePrefence(mActivity).saveBoolean(NutsConstant.exchange, false);
                NutsLogger.d("购买成功，开始执行消耗");
                doResult(purchase);
            }
        }
    };


    //兑换成功后，消费
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Both outcomes dispose the helper, so after one consume this instance cannot bill again,
        // and the next getInstance builds a new one.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The dialog is hidden here only in buy mode while the activity has focus, matching
            // the condition under which NotifyGoogle showed it.
            if (mActivity.hasWindowFocus() && isBuys) {
                NutsGameUtils.hideProgressDialog();
            }
            NutsLogger.d(purchase.toString());
            if (mIabhelp == null) {
                return;
            }
            // A failed consume is only logged; the purchase stays owned and shows up again in a
            // later inventory query.
            if (result.isFailure()) {
                // Handle failure
                NutsLogger.d("消耗失败");
                dispose();
            }
            if (result.isSuccess()) {
                NutsLogger.d("消耗成功");
                dispose();
            }
        }
    };


    private boolean needBuy = false;


    /**
     * Sends the Gson-serialized purchase to the server and acts on the parsed code. Code 1 with
     * data consumes and reports success. Code -30 consumes and reports failure. Any other code, or
     * a network failure, disposes without consuming, so the purchase stays owned and is reissued
     * by a later query.
     */
    public void NotifyGoogle(final Purchase purchase) {
        String orderDatas = new Gson().toJson(purchase);
        // The loading dialog is shown only for buy mode with a focused activity; the consume
        // listener and the branches below hide it.
        if (isBuys&& mActivity.hasWindowFocus())
            NutsGameUtils.showProgrssDialog(mActivity, true, "Loading...");
        NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {
            @Override
            public void onSuccess(String responseStr) {
                Log.d(TAG, "商品兑换成功，onSuccess: "+responseStr);
                PaySucessBean bean = NutsGameUtils.getInstance().StringToBaen(responseStr, PaySucessBean.class);
                // Both prefs are written before the consume starts, so the exchange flag reads
                // true even if consumption later fails.
                if (bean.getCode() == 1 && bean.getData() != null) {
                    NutsSharePrefence prefence = new NutsSharePrefence(mActivity);
                    prefence.saveString("PAY", "PAY");
                    prefence.saveBoolean(NutsConstant.exchange, true);
                    try {
                        // The consume is async; its listener disposes the helper later, after the
                        // tracking and callbacks below have run.
                        mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback() != null)
                            NutsGameSDK.getNutsPayCallback().onFail("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(), "NutsGooglePay",
                            "af_revenue", "" + bean.getData().getNutsValue(),
                            "Pay_Currency", bean.getData().getTradeCurrency(),
                            "Pay_transactionId", "" + bean.getData().getTransactionId());
                    // The success bundle carries the value, currency and transaction id as strings
                    // under the PAY_ keys.
                    Bundle mbundle = new Bundle();
                    mbundle.putString("PAY_NUTSVALUE", "" + bean.getData().getNutsValue());
                    mbundle.putString("PAY_CURRENCY", bean.getData().getTradeCurrency());
                    mbundle.putString("PAY_TRANSACTIONID", String.valueOf(bean.getData().getTransactionId()));
                    if (NutsGameSDK.getNutsPayCallback() != null)
                        NutsGameSDK.getNutsPayCallback().onSuccess(mbundle);

                    NutsGameUtils.hideProgressDialog();
                    //提示支付成功
                    NutsToast.getInstence().ToastShow(mActivity, NutsLangConfig.getInstance().findMessage("19"), 3);
                    if (isBuys)
                        mActivity.finish();
                } else if (bean.getCode() == -30) {
                    try {
                        mIabhelp.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback() != null)
                            NutsGameSDK.getNutsPayCallback().onFail("");
                    }
                    if (isBuys) {
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback() != null)
                            NutsGameSDK.getNutsPayCallback().onFail(bean.getMessage());
                    }

                } else {
                    // The purchase is not consumed here, and dispose ends this helper.
                    NutsGameUtils.hideProgressDialog();
                    if (isBuys) {
                        mActivity.finish();
                        if (NutsGameSDK.getNutsPayCallback() != null)
                            NutsGameSDK.getNutsPayCallback().onFail(bean.getMessage());
                    }
                    dispose();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A network or parse failure keeps the purchase owned for the next retry, and the
                // helper is disposed.
                NutsGameUtils.hideProgressDialog();
                if (isBuys) {
                    mActivity.finish();
                    if (NutsGameSDK.getNutsPayCallback() != null)
                        NutsGameSDK.getNutsPayCallback().onFail("");
                }
                dispose();
            }
        }, orderDatas);

    }


    /**
     * 购买兑换结果判定
     *
     * @param purchase
     */
    private void doResult(Purchase purchase) {
        //兑换
        NotifyGoogle(purchase);
    }


    /**
     * 登录成功后，检查是否有未消耗掉的商品
     */
    public void checkLostOrder() {
        try {
            if (DBManager.getInstance() == null) return;
            UserConfig userConfig = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
            if (userConfig == null || userConfig.getTicket() == null) return;
            if (mIabhelp == null || mPayconfig == null) return;
            if (!mIabhelp.mSetupDone) return;
            mIabhelp.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (mIabhelp == null || result == null || inv == null) return;
                    if (result.isFailure()) return;
                    if (mPayconfig.getReferenceId() == null) return;
                    if (inv.hasPurchase(mPayconfig.getReferenceId())) {
                        Purchase purchase = inv.getPurchase(mPayconfig.getReferenceId());
                        NutsLogger.e("登录后，检查并补发订单：lostPurchase---" + purchase);
                        // needBuy false: recovery only, with no follow-up purchase.
                        resendOrder(purchase, false);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            NutsGameUtils.pushLog(e.getMessage() + e.getCause());
            e.printStackTrace();
        }

    }

    /**
     * Same server notify as NotifyGoogle, without a dialog, toast, pay callback or finishing the
     * activity. Only code 1 with data leads to a consume. Other codes and failures do nothing, so
     * the purchase stays owned.
     */
    private void resendOrder(final Purchase purchase, final boolean needBuy) {
        try {
            String orderDatas = new Gson().toJson(purchase);
            NutsGameSDK.getInstance().NotifyGoogle(new JsonCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    Log.d(TAG, "onSuccess: " + responseStr);
                    PaySucessBean bean = NutsGameUtils.getInstance().StringToBaen(responseStr, PaySucessBean.class);
                    if (bean.getCode() == 1 && bean.getData() != null) {
                        Log.d(TAG, "补单成功");
                        NutsSharePrefence prefence = new NutsSharePrefence(mActivity);
                        // Marks the exchange done before the consume starts, as NotifyGoogle does.
                        prefence.saveBoolean(NutsConstant.exchange, true);
                        NutsGameSDK.NutsEventTracking(mActivity.getApplicationContext(), "NutsGooglePay",
                                "af_revenue", "" + bean.getData().getNutsValue(),
                                "Pay_Currency", bean.getData().getTradeCurrency(),
                                "Pay_transactionId", "" + bean.getData().getTransactionId());
                        Bundle mbundle = new Bundle();
                        mbundle.putString("PAY_NUTSVALUE", "" + bean.getData().getNutsValue());
                        mbundle.putString("PAY_CURRENCY", bean.getData().getTradeCurrency());
                        mbundle.putString("PAY_TRANSACTIONID", String.valueOf(bean.getData().getTransactionId()));
                        doConsume(purchase, needBuy);
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                }
            }, orderDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tracking record with a random action id, the install id and the user id.
     */
    private void Track_Sucess() {
        TrackingBean trackingBean = new TrackingBean();
        trackingBean.setActionId(UUID.randomUUID().toString());
        // Whole seconds since the epoch: 1,700,000,000,123 ms becomes 1,700,000,000.
        trackingBean.setTime(System.currentTimeMillis() / 1000);
        trackingBean.setMachineId(Installations.id(mActivity));
        trackingBean.setUserid(NutsSDKConfig.getUserid());
        trackingBean.setTrackData("null");
        trackingBean.setAction("Track_Gogole_Pay_Success");
        NutsTracking.tracking(trackingBean);
    }

    /**
     * 防止内存泄露
     * disposeWhenFinished 带异步等待执行
     * dispose 不带异步等待执行
     */
    public void dispose() {
        try {
            //mIabhelp是IabHelper对象
            if (mIabhelp != null) {
                // Clearing both fields makes pending callbacks hit their null checks and makes the
                // next getInstance build a fresh instance.
                mIabhelp.disposeWhenFinished();
                mIabhelp = null;
                mNutsGooglePayHelp = null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            // Even when disposal throws, both references are cleared so the instance is not
            // reused.
            mIabhelp = null;
            mNutsGooglePayHelp = null;
        }
    }

    /**
     * Same clearing as dispose, but the helper is disposed at once rather than after any pending
     * async call.
     */
    public void disposes() {
        try {
            //mIabhelp是IabHelper对象
            if (mIabhelp != null) {
                mIabhelp.dispose();
                mIabhelp = null;
                mNutsGooglePayHelp = null;
            }
        } catch (Exception e) {
            NutsLogger.w(e.toString());
            mNutsGooglePayHelp = null;
            mIabhelp = null;
        }
    }

    /**
     * 执完purchaseItem，返回activity后交给IabHelper处理支付结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabhelp == null)
            return;

        if (!mIabhelp.mSetupDone) return;

        mIabhelp.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * onSucess is also called when setup was already done, so callers cannot tell a fresh setup
     * from a reused one.
     */
    public interface GooglePayCalback {
        void onSucess();

        void onFail(String msg);
    }
}

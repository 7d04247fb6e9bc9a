/*
 * Talks to the billing service through the IInAppBillingService binder interface. An async slot,
 * taken by flagStartAsync and freed by flagEndAsync, guards purchases, inventory queries and
 * consumes. querySkuDetailsAsync doesn't take the slot, so sku lookups can run alongside those
 * operations. Result codes of zero or more come from the service and negative ones are made here;
 * getResponseDesc turns either kind into text. dispose unbinds and marks the helper disposed,
 * which silences pending main-thread results, and disposeWhenFinished defers that until the slot
 * is free.
 */
package com.weltario.play.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's helper over Google Play's in-app billing service (API version 3). startSetup binds to
 * the service; queries and consumes run on a background thread and answer on the main thread; a
 * purchase opens the service's purchase screen, whose result the host activity hands to
 * handleActivityResult. One query, consume or purchase runs at a time.
 */
public class IabHelper {
    /**
     * 0 means success in every answer from the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, so they never collide with the service's response
     * codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Bundle keys that the service reads and writes; they must match its names exactly.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * Set only after in-app billing is confirmed in onServiceConnected, and cleared by dispose.
     */
    public boolean mSetupDone = false;
    boolean mDebugLog = false;
    boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync reads it and disposes at
     * that point.
     */
    boolean mDisposeAfterAsync = false;
    boolean mSubscriptionsSupported = false;
    /**
     * The async slot; mAsyncOperation names the operation holding it, for the busy exception's
     * message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Background operations post their results here, so their listeners run on the main thread.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Saved by launchPurchaseFlow only once the purchase screen is ready, together with the
     * listener and item type that handleActivityResult needs.
     */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx) {
        // The application context is kept, so the helper holds no activity and the binding isn't
        // tied to one.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items (and whether it
     * supports subscriptions). The listener hears the outcome on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so no listener fires for a
                // disposed helper.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // A null binder is reported like an unsupported device, as code 3.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is only recorded here; a non-OK answer doesn't fail
                    // setup.
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    mSetupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Reported after the try, so a RemoteException above ends with -1001 instead of
                // success.
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped; mSetupDone stays as it was.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package com.android.vending makes the intent explicit, so only that
        // package's billing service is bound.
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the listener hears code 3 at once, on the calling thread, and no
        // connection is kept.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        // Unbinding is tried only when a connection was made and a context is held.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        // Checked by onServiceConnected and by the posted results of inventory and consume, which
        // then skip their listeners.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Disposes now, or as soon as the running async operation ends. */
    public synchronized void disposeWhenFinished() {
        // Synchronized like flagStartAsync and flagEndAsync, so the slot can't change between this
        // check and the deferral.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Buys a one-time in-app item; the other overload takes the item type, for subscriptions.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Asks the service for the purchase screen of sku and starts it for requestCode; its result
     * must come back through handleActivityResult. extraData goes along as the developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Taken first. Each early failure below frees the slot before telling the listener, while
        // a started purchase keeps it until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        // A subscription the service doesn't support fails at once with -1009, without asking the
        // service.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The screen's result comes back to act's onActivityResult under requestCode, which
            // must pass it to handleActivityResult to free the slot.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false when requestCode is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code leaves the slot and the listener alone, so the caller can handle
        // that result itself.
        if (requestCode != mRequestCode) return false;
        // The slot is freed before the listener runs, so the listener may start another operation.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared so that the same result delivered twice reaches no listener the second time.
        mPurchaseListener = null;
        // With no listener left, the result is dropped but still counts as handled.
        if (listener == null) return true;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // RESULT_OK with code 0 builds a Purchase; RESULT_OK with another code, e.g. 7, passes
        // that code on; RESULT_CANCELED, e.g. the user backing out, gives -1005; any other result
        // code gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            // Both strings are needed to build the Purchase; if either is missing, the result is
            // -1008.
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // The item type saved at launch is stamped on the Purchase.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                // Unparseable purchase data gives -1002 and no Purchase.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Reads the details of skus of the given type; the callback hears them on the main thread. */
    public void querySkuDetailsAsync(final String itemType, final List<String> skus, final NutsGetSkuDetailsCallback callback) {
        // Each call starts a new thread and takes no slot, so several lookups may run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker thread and read on the main thread only after the post.
                final List<SkuDetails> list = new ArrayList<>();
                String error = null;
                try {
                    Bundle query = new Bundle();
                    // The skus are copied into an ArrayList, the type the Bundle needs.
                    query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
                    Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
                    int response = details.getInt(RESPONSE_CODE);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        error = new IabResult(response, "Error refreshing inventory (querying prices of items).").getMessage();
                    } else {
                        // One malformed entry throws, which sets error and drops the whole list,
                        // so the callback hears only onFail.
                        for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                            list.add(new SkuDetails(itemType, json));
                        }
                    }
                } catch (RemoteException | JSONException | RuntimeException e) {
                    // RuntimeException covers a null mService before setup; it also becomes a
                    // failure message.
                    error = "Error querying sku details: " + e;
                }
                final String message = error;
                // Unlike the inventory and consume posts, this one ignores mDisposed, so the
                // callback runs even after dispose.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            callback.onFail(message);
                        } else {
                            callback.onSuccess(list);
                        }
                    }
                });
            }
        }, "iab-sku-details").start();
    }

    /** Reads the owned purchases (in-app items, and subscriptions when supported). */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // A busy slot throws here, before any thread starts.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                int response;
                try {
                    response = queryPurchases(inv, ITEM_TYPE_INAPP);
                    // Subscriptions are asked for only when the in-app query succeeded and setup
                    // found them supported.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(inv, ITEM_TYPE_SUBS);
                    }
                } catch (RemoteException | RuntimeException e) {
                    // RuntimeException also lands on -1001, e.g. when mService is null.
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                // A partial inventory is never handed on; on any error the listener gets null.
                final Inventory inventory = response == BILLING_RESPONSE_RESULT_OK ? inv : null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Freeing the slot first runs any deferred dispose; mDisposed then turns
                        // true and the listener below is skipped.
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }, "iab-inventory").start();
    }

    /** Consumes an owned purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
                    // The service consumes by purchase token, not by sku.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException | RuntimeException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // The sku ends the message, e.g. "Error consuming sku gold_100".
                final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As in the inventory query, a deferred dispose here silences the
                        // listener.
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }, "iab-consume").start();
    }

    private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        // Each type's owned items are read in one call; the in-app and subscription results are
        // added to the same Inventory.
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        // The two lists are paired by index: signature i belongs to purchase data i.
        for (int i = 0; i < dataList.size(); ++i) {
            inv.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            // Both names go into the message, e.g. consume refused while refresh inventory is
            // running.
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // The flag is cleared before dispose, so the deferral runs once.
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            dispose();
        }
    }

    static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_UNKNOWN_ERROR: return "-1008:Unknown error";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "-1009:Subscriptions not available";
            // Service codes not listed above, such as 2, fall through to "2:Unknown".
            default: return code + ":Unknown";
        }
    }

    void logDebug(String msg) {
        // Logs only after enableDebugLogging(true).
        if (mDebugLog) Log.d(TAG, msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null on every failure and set only on success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Gets the same Purchase that was passed to consumeAsync.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * A checked exception, so callers of the slot-taking methods must handle a busy helper.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}

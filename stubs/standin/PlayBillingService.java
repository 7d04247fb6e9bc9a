/*
 * Answers in-app billing version 3 calls from a catalog resource and from in-memory owned
 * purchases keyed by token; finishPurchaseScreen plays the screen of getBuyIntent, paid only after
 * setNextPurchasePaid, and consumePurchase drops the token.
 */
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service (API version 3), bound through its bind
 * intent. It sells the products of /standin/billing_catalog.json, keeps the purchases owned until
 * they are consumed, and its purchase screen (the BUY_INTENT of getBuyIntent, finished by
 * finishPurchaseScreen) ends canceled unless setNextPurchasePaid was called before it.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
    static final String PURCHASE_ACTION = "standin.billing.PURCHASE";
    private final Context context;
    private final Map<String, JsonObject> catalog = readCatalog();
    /** Owned purchases by token: {type, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean nextPaid = false;
    private int orders = 0;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** The catalog's products by sku. */
    static Map<String, JsonObject> readCatalog() {
        Map<String, JsonObject> products = new LinkedHashMap<>();
        try (Reader in = new InputStreamReader(PlayBillingService.class.getResourceAsStream("/standin/billing_catalog.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                products.put(e.getAsJsonObject().get("sku").getAsString(), e.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalog unreadable", e);
        }
        return products;
    }

    /** The next purchase screen ends paid (once). */
    public synchronized void setNextPurchasePaid() {
        nextPaid = true;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        for (JsonObject product : catalog.values()) {
            // Unlike Google Play, which reports a type as supported for API version 3 whatever
            // products exist, this returns 3 whenever no catalog product has that type.
            if (apiVersion == 3 && product.get("type").getAsString().equals(type)) {
                return 0;
            }
        }
        return 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JsonObject product = catalog.get(sku);
            if (product != null && product.get("type").getAsString().equals(type)) {
                JsonObject json = new JsonObject();
                json.addProperty("productId", sku);
                json.addProperty("type", type);
                json.addProperty("price", product.get("price").getAsString());
                json.addProperty("price_amount_micros", product.get("priceMicros").getAsLong());
                json.addProperty("price_currency_code", product.get("currency").getAsString());
                details.add(json.toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** RESPONSE_CODE 4 for a sku not sold as type, 7 for one already owned, else the screen. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        JsonObject product = catalog.get(sku);
        if (product == null || !product.get("type").getAsString().equals(type)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        for (String[] purchase : owned.values()) {
            if (JsonParser.parseString(purchase[1]).getAsJsonObject().get("productId").getAsString().equals(sku)) {
                answer.putInt("RESPONSE_CODE", 7);
                return answer;
            }
        }
        Intent screen = new Intent(PURCHASE_ACTION)
                .putExtra("sku", sku).putExtra("type", type).putExtra("payload", developerPayload);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++orders, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the purchase screen of buyIntent hands back: result code and data. */
    public synchronized Pair<Integer, Intent> finishPurchaseScreen(Intent buyIntent) {
        if (!nextPaid) {
            return new Pair<>(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        nextPaid = false;
        JsonObject purchase = new JsonObject();
        purchase.addProperty("orderId", "GPA.0000-" + orders + "-" + System.currentTimeMillis());
        purchase.addProperty("packageName", context.getPackageName());
        purchase.addProperty("productId", buyIntent.getStringExtra("sku"));
        purchase.addProperty("purchaseTime", System.currentTimeMillis());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("developerPayload", buyIntent.getStringExtra("payload"));
        String token = UUID.randomUUID().toString();
        purchase.addProperty("purchaseToken", token);
        String data = purchase.toString();
        // The signature is a Base64 SHA-256 digest of the data, not the RSA signature Google Play
        // makes, so checking it against the app's public key fails.
        String signature = sign(data);
        owned.put(token, new String[]{buyIntent.getStringExtra("type"), data, signature});
        return new Pair<>(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // continuationToken is ignored, and every owned purchase of the type comes back in one
        // answer with no continuation token in the Bundle.
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                skus.add(JsonParser.parseString(purchase[1]).getAsJsonObject().get("productId").getAsString());
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 when the token was owned (it no longer is), 8 (not owned) otherwise. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Answers the price, order-creation and purchase-notification requests from the billing catalog;
 * an order id must come back as the purchase's developerPayload with a matching sku, and each
 * purchase token is credited once.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the Nuts server stand-in: the Google Play shop requests. Products and prices come from
 * the billing stand-in's catalog; each order gets a new transaction id, and a purchase (by its
 * token) is credited once.
 */
class ShopAnswers {
    static void register(NutsServer server) {
        final Map<String, JsonObject> catalog = PlayBillingService.readCatalog();
        final Map<Long, Map<String, String>> orders = new HashMap<>();
        final Set<String> credited = new HashSet<>();
        final long[] lastId = {System.currentTimeMillis() / 1000 * 1000};

        server.on("getProductInfo", params -> {
            JsonObject product = catalog.get(params.get("product_id"));
            if (product == null) {
                return NutsServer.error(-1, "unknown product " + params.get("product_id"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("price", BigDecimal.valueOf(product.get("priceMicros").getAsLong(), 6).stripTrailingZeros().toPlainString());
            return NutsServer.ok(data);
        });
        server.on("getapplyGoogleIap", params -> {
            if (!catalog.containsKey(params.get("product_id"))) {
                return NutsServer.error(-1, "unknown product " + params.get("product_id"));
            }
            long id = ++lastId[0];
            orders.put(id, params);
            JsonObject data = new JsonObject();
            data.addProperty("transactionId", id);
            return NutsServer.ok(data);
        });
        server.on("NotifyGoogle", params -> notify(params, orders, catalog, credited));
        server.on("NotifySubs", params -> notify(params, orders, catalog, credited));
    }

    /** Credits the purchase in "order" (a Purchase as JSON) to the order named by its payload. */
    private static String notify(Map<String, String> params, Map<Long, Map<String, String>> orders,
                                 Map<String, JsonObject> catalog, Set<String> credited) {
        JsonObject purchase = JsonParser.parseString(params.get("order")).getAsJsonObject();
        long id;
        try {
            id = Long.parseLong(purchase.get("developerPayload").getAsString());
        } catch (RuntimeException e) {
            return NutsServer.error(-1, "no order in the purchase");
        }
        Map<String, String> order = orders.get(id);
        if (order == null || !order.get("product_id").equals(purchase.get("sku").getAsString())) {
            return NutsServer.error(-1, "unknown order " + id);
        }
        if (!credited.add(purchase.get("token").getAsString())) {
            return NutsServer.error(-30, "purchase already credited");
        }
        JsonObject product = catalog.get(order.get("product_id"));
        JsonObject data = new JsonObject();
        data.addProperty("nutsValue", product.get("priceMicros").getAsLong() / 10000);
        data.addProperty("tradeCurrency", product.get("currency").getAsString());
        data.addProperty("transactionId", id);
        return NutsServer.ok(data);
    }
}

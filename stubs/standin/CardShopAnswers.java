package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the Nuts server stand-in: the card shop. thirdProductList lists a small catalog;
 * NutsVietnamRecharge is a billing answer that refuses every card unless a test's own call set
 * acceptNextCard, which then pays one card for the product named by product_id.
 */
class CardShopAnswers {
    /** id, name, price in VND, Nuts value credited. */
    private static final Object[][] CATALOG = {
            {1, "60 Diamonds", 20000, 60},
            {2, "160 Diamonds", 50000, 160},
            {3, "340 Diamonds", 100000, 340},
    };

    static void register(final NutsServer server) {
        final long[] lastTransaction = {880000};
        server.on("thirdProductList", params -> {
            JsonArray data = new JsonArray();
            for (Object[] item : CATALOG) {
                JsonObject product = new JsonObject();
                product.addProperty("id", (Integer) item[0]);
                product.addProperty("name", (String) item[1]);
                product.addProperty("price", (Integer) item[2]);
                product.addProperty("currency", "VND");
                data.add(product);
            }
            return NutsServer.ok(data);
        });
        server.on("NutsVietnamRecharge", params -> {
            Object[] item = null;
            for (Object[] candidate : CATALOG) {
                if (String.valueOf(candidate[0]).equals(params.get("product_id"))) {
                    item = candidate;
                }
            }
            if (item == null) {
                return NutsServer.error(-2, "unknown product " + params.get("product_id"));
            }
            if (!server.acceptNextCard) {
                return NutsServer.error(-40, "card " + params.get("serial") + " refused");
            }
            server.acceptNextCard = false;
            JsonObject data = new JsonObject();
            data.addProperty("nutsValue", (Integer) item[3]);
            data.addProperty("tradeCurrency", "VND");
            data.addProperty("transactionId", ++lastTransaction[0]);
            return NutsServer.ok(data);
        });
    }
}

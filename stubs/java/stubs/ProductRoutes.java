package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's product side: getProductUrl on api.example (a download link for a
 * free product variant, an error for a priced one) and the product images on main-api.example
 * that the init data's products name. Both read the product catalogue of the init data
 * (stubs/data/applicationInitializeDataNew.json, or the "products" a test put in map("init")).
 */
final class ProductRoutes {

    private static final Gson GSON = new Gson();

    static void register() {
        Backend.route("api.example/services/v3/EasyCharge/getProductUrl", ProductRoutes::getProductUrl);
        Backend.route("main-api.example/images/", ProductRoutes::image);
    }

    static Object getProductUrl(Backend.Request request) throws IOException {
        if (!Backend.WEBSERVICE_ID.equals(request.form("webserviceId")))
            return Backend.error("Unknown webservice");
        String price = variantPrices().get(request.form("productId"));
        if (price == null)
            return Backend.error("Unknown product");
        if (!price.equals("0") && !price.equals("۰"))
            return Backend.error("This product is not free; buy it first");
        Backend.log("download link for " + request.form("productId"));
        return Backend.ok("downloadUrl", "https://main-api.example/downloads/" + request.form("productId") + ".apk");
    }

    /** A small solid PNG, its colour taken from the name, for each image the catalogue names. */
    static Object image(Backend.Request request) throws IOException {
        String url = "https://" + request.host + request.path;
        if (!imageUrls().contains(url))
            return Backend.error("No such image");
        return Backend.solidPng(request.rest, 16, 16);
    }

    private static JsonArray products() throws IOException {
        Object changed = Backend.map("init").get("products");
        if (changed != null)
            return GSON.toJsonTree(changed).getAsJsonArray();
        return JsonParser.parseString(Backend.data("applicationInitializeDataNew.json")).getAsJsonObject().getAsJsonArray("products");
    }

    /** id -> price of every variant: products[].values[] (kinds) .values[] {id, name, price}. */
    private static Map<String, String> variantPrices() throws IOException {
        Map<String, String> prices = new LinkedHashMap<>();
        for (JsonElement product : products()) {
            JsonElement kinds = product.getAsJsonObject().get("values");
            if (kinds == null || !kinds.isJsonArray())
                continue;
            for (JsonElement kind : kinds.getAsJsonArray())
                for (JsonElement variant : kind.getAsJsonObject().getAsJsonArray("values")) {
                    JsonObject v = variant.getAsJsonObject();
                    prices.put(v.get("id").getAsString(), v.get("price").getAsString());
                }
        }
        return prices;
    }

    private static Set<String> imageUrls() throws IOException {
        Set<String> urls = new HashSet<>();
        for (JsonElement product : products()) {
            urls.add(product.getAsJsonObject().get("imageUrl").getAsString());
            JsonElement kinds = product.getAsJsonObject().get("values");
            if (kinds != null && kinds.isJsonArray())
                for (JsonElement kind : kinds.getAsJsonArray())
                    urls.add(kind.getAsJsonObject().get("imageUrl").getAsString());
        }
        return urls;
    }
}

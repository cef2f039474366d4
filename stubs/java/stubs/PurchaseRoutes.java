package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the sale and payment services: charge-service.example's topup, BuyProduct,
 * internetRecharge and bill calls open an order for what they ask (checked against the init data
 * catalogue) and answer its hash and paymentInfo: the url of a plain gateway page, and for in-app
 * calls (paymentDetails=True) the authority the payment SDK is given. The gateway page
 * (payments.example/gateway/<hash>) takes no card: it answers with the order's result and sends
 * the browser back to the app's redirectUrl with ?data=Base64(result). verify/<hash> answers the
 * same result. An order stays unpaid until markPaid(hash) (a test's own call); then its result
 * carries what was bought: ref id, date and, for PIN products, the PINs and serials made then.
 * Other routes open orders through newOrder (films) and tests settle them through markPaid.
 */
public final class PurchaseRoutes {

    static final String SERVICES = "charge-service.example/services/v3/EasyCharge/";
    static final String GATEWAY = "payments.example/gateway/";
    static final String UNPAID = "پرداخت انجام نشد";

    static void register() {
        Backend.route(SERVICES + "topup", PurchaseRoutes::topup);
        Backend.route(SERVICES + "BuyProduct", PurchaseRoutes::buyProduct);
        Backend.route(SERVICES + "internetRecharge", PurchaseRoutes::internetRecharge);
        Backend.route(SERVICES + "bill", PurchaseRoutes::bill);
        Backend.route("payments.example/services/v3/EasyCharge/verify/", request -> result(request.rest));
        Backend.route(GATEWAY, PurchaseRoutes::gatewayPage);
    }

    /** {type: MCI|MTN|MTN!|MTN#|RTL|RTL!|WiMax|TAL, amount, cellphone, isTarabord} */
    static Object topup(Backend.Request request) throws Exception {
        String type = request.form("type");
        String operator = type.replaceAll("[!#]$", "").replace("WiMax", "MTN");
        JsonObject ranges = catalogue(request).getAsJsonObject("operatorsChargeRange").getAsJsonObject("topUp");
        if (!type.matches("MCI|MTN[!#]?|RTL!?|WiMax|TAL") || !ranges.has(operator))
            return Backend.error("نوع شارژ نامعتبر است");
        if (!request.form("cellphone").matches("09\\d{9}"))
            return Backend.error("شماره تلفن همراه نامعتبر است");
        if (!request.form("isTarabord").equals("true") && !prefixFits(operator, type, request.form("cellphone")))
            return Backend.error("شماره با اپراتور انتخاب شده همخوانی ندارد");
        JsonObject range = ranges.getAsJsonObject(operator);
        String amount = request.form("amount");
        boolean listed = range.getAsJsonArray("amountList").toString().contains("\"" + amount + "\"");
        boolean inRange = amount.matches("\\d{1,9}") && range.has("amountRange")
                && Long.parseLong(amount) >= range.getAsJsonObject("amountRange").get("min").getAsLong()
                && Long.parseLong(amount) <= range.getAsJsonObject("amountRange").get("max").getAsLong();
        if (!listed && !inRange)
            return Backend.error("مبلغ شارژ نامعتبر است");
        return newOrder(request, "TopUp-" + type, "", amount, Map.of("cellphone", request.form("cellphone")));
    }

    /** {productId: CC-<operator>-<amount> (a charge PIN) or the id of a catalogue product, cellphone} */
    static Object buyProduct(Backend.Request request) throws Exception {
        String productId = request.form("productId");
        JsonObject catalogue = catalogue(request);
        String name, price;
        String[] charge = productId.split("-");
        if (charge.length == 3 && charge[0].equals("CC")) {
            JsonObject pins = catalogue.getAsJsonObject("operatorsChargeRange").getAsJsonObject("pin");
            if (!pins.has(charge[1]) || !pins.getAsJsonArray(charge[1]).toString().contains("\"" + charge[2] + "\""))
                return Backend.error("محصول یافت نشد");
            name = "شارژ " + Map.of("MCI", "همراه اول", "MTN", "ایرانسل", "RTL", "رایتل").get(charge[1]);
            price = charge[2];
        } else {
            JsonObject product = find(catalogue.get("products"), productId);
            if (product == null || !product.has("price"))
                return Backend.error("محصول یافت نشد");
            name = product.get("name").getAsString();
            price = product.get("price").getAsString();
        }
        if (!request.form("cellphone").matches("09\\d{9}"))
            return Backend.error("شماره تلفن همراه نامعتبر است");
        return newOrder(request, productId, name, price, null);
    }

    /** {packageId, cellphone, isTarabord} */
    static Object internetRecharge(Backend.Request request) throws Exception {
        JsonObject packages = null;
        for (JsonElement product : catalogue(request).getAsJsonArray("products"))
            if (product.getAsJsonObject().get("key").getAsString().equals("internetPackages"))
                packages = product.getAsJsonObject().getAsJsonObject("values").getAsJsonObject("twoStepCategorizedFormat");
        for (String operator : packages == null ? new ArrayList<String>() : packages.keySet()) {
            JsonObject item = find(packages.get(operator), request.form("packageId"));
            if (item == null)
                continue;
            String cellphone = request.form("cellphone");
            if (!cellphone.matches("09\\d{9}"))
                return Backend.error("شماره تلفن همراه نامعتبر است");
            if (!request.form("isTarabord").equals("true") && !prefixFits(operator.toUpperCase(), operator, cellphone))
                return Backend.error("شماره با اپراتور بسته همخوانی ندارد");
            return newOrder(request, "IN-" + operator.toUpperCase() + "-" + item.get("id").getAsString(),
                    item.get("name").getAsString(), item.get("price").getAsString(), Map.of("cellphone", cellphone));
        }
        return Backend.error("بسته یافت نشد");
    }

    /** {billId, paymentId, cellphone}: both ids carry mod-11 check digits; the amount is in the payment id. */
    static Object bill(Backend.Request request) throws Exception {
        String billId = request.form("billId"), paymentId = request.form("paymentId");
        if (!billId.matches("\\d{6,13}") || !paymentId.matches("\\d{6,13}")
                || !checkDigitFits(billId.substring(0, billId.length() - 1), billId.charAt(billId.length() - 1))
                || !checkDigitFits(paymentId.substring(0, paymentId.length() - 2), paymentId.charAt(paymentId.length() - 2))
                || !checkDigitFits(Long.parseLong(billId) + "" + Long.parseLong(paymentId.substring(0, paymentId.length() - 1)), paymentId.charAt(paymentId.length() - 1)))
            return Backend.error("شناسه قبض یا شناسه پرداخت نامعتبر است");
        String billType = billId.substring(billId.length() - 2, billId.length() - 1);
        String price = String.valueOf(Long.parseLong(paymentId.substring(0, paymentId.length() - 5)) * 100);
        return newOrder(request, "Bill-" + billType, "", price, Map.of("billId", billId, "billType", billType, "paymentId", paymentId));
    }

    /**
     * Opens an unpaid order and answers the purchase call: {status, orderHash, paymentInfo {url,
     * paymentGateway {authority} for in-app calls}}. details is what the result lists under
     * products.details; null makes one PIN and serial when the order is paid.
     */
    public static Map<String, Object> newOrder(Backend.Request request, String type, String name, String price, Object details) throws Exception {
        if (!Backend.WEBSERVICE_ID.equals(request.form("webserviceId")))
            return Backend.error("Unknown webservice");
        if (!request.form("redirectUrl").contains("://"))
            return Backend.error("redirectUrl is required");
        String hash = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> order = Collections.synchronizedMap(new LinkedHashMap<>());
        order.put("type", type);
        order.put("name", name);
        order.put("price", price);
        order.put("details", details == null ? "pins" : details);
        order.put("redirectUrl", request.form("redirectUrl"));
        order.put("paid", false);
        Map<String, Object> paymentInfo = new LinkedHashMap<>();
        paymentInfo.put("url", "https://" + GATEWAY + hash);
        if (request.form("paymentDetails").equals("True")) {
            // the gateway's form: "A" and 35 digits (the SDK shows the number as "#<int>")
            String authority = String.format("A%035d", ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));
            order.put("authority", authority);
            paymentInfo.put("paymentGateway", Map.of("authority", authority));
        }
        Backend.map("orders").put(hash, order);
        Backend.log("order " + hash + ": " + type + " " + price + " for " + request.form("cellphone"));
        return Backend.ok("orderHash", hash, "paymentInfo", paymentInfo);
    }

    /** A test's payment of the order: from now on its result is Success with what was bought. */
    public static void markPaid(String hash) {
        Map<String, Object> order = order(hash);
        if (order == null)
            throw new IllegalArgumentException("no order " + hash);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        order.put("refId", String.valueOf(random.nextLong(100000000000L, 999999999999L)));
        order.put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")));
        if ("pins".equals(order.get("details")))
            order.put("details", List.of(Map.of("pin", String.valueOf(random.nextLong(1000000000000000L, 9999999999999999L)),
                    "serial", String.valueOf(random.nextLong(100000000000L, 999999999999L)))));
        order.put("paid", true);
        Backend.log("order " + hash + " paid, ref " + order.get("refId"));
    }

    /** What verify and the gateway page answer for the order. */
    public static Map<String, Object> result(String hash) {
        Map<String, Object> order = order(hash);
        if (order == null)
            return Backend.error("سفارش یافت نشد");
        if (!Boolean.TRUE.equals(order.get("paid")))
            return Backend.error(UNPAID);
        Map<String, Object> products = new LinkedHashMap<>();
        products.put("type", order.get("type"));
        if (!order.get("name").equals(""))
            products.put("name", order.get("name"));
        products.put("price", order.get("price"));
        if (order.get("details") instanceof List)
            products.put("count", String.valueOf(((List<?>) order.get("details")).size()));
        products.put("details", order.get("details"));
        return Backend.ok("date", order.get("date"), "refId", order.get("refId"), "orderHash", hash, "products", products);
    }

    /** The plain gateway page: the result, and a redirect back to the app with it. */
    static Object gatewayPage(Backend.Request request) {
        Map<String, Object> order = order(request.rest);
        if (order == null)
            return "<html><body>سفارش یافت نشد</body></html>";
        String json = new Gson().toJson(result(request.rest));
        String back = order.get("redirectUrl") + "?data="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + back + "\"></head><body>"
                + (Boolean.TRUE.equals(order.get("paid")) ? "پرداخت موفق" : UNPAID)
                + " <a id=\"back\" href=\"" + back + "\">بازگشت به برنامه</a></body></html>";
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> order(String hash) {
        return (Map<String, Object>) Backend.map("orders").get(hash);
    }

    /** The init data the app is given, with a test's changes. */
    static JsonObject catalogue(Backend.Request request) throws Exception {
        Object data = Backend.initializeData(request);
        if (!(data instanceof JsonObject))
            throw new IllegalArgumentException("Unknown webservice");
        return (JsonObject) data;
    }

    /** The first object below element whose "id" is id. */
    static JsonObject find(JsonElement element, String id) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.get("id").getAsString().equals(id))
                return object;
            for (Map.Entry<String, JsonElement> child : object.entrySet()) {
                JsonObject found = find(child.getValue(), id);
                if (found != null)
                    return found;
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                JsonObject found = find(child, id);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The operators' number prefixes (a WiMax top-up goes to an 094 number). */
    static boolean prefixFits(String operator, String type, String cellphone) {
        if (type.equals("WiMax"))
            return cellphone.startsWith("094");
        switch (operator) {
            case "MCI": return cellphone.matches("09[19]\\d{8}");
            case "MTN": return cellphone.matches("09[034]\\d{8}");
            case "RTL": return cellphone.startsWith("092");
            default: return true;
        }
    }

    /** The bills' mod-11 check digit (BillRoutes.checkDigit) of digits is check. */
    static boolean checkDigitFits(String digits, char check) {
        return BillRoutes.checkDigit(digits) == check - '0';
    }
}

package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment gateway the SDK talks to. next.payments.example checks an authority
 * out (its amount, merchant, methods and time left), opens card sessions for the app whose
 * fingerprint fits, and serves the card form's API under /pg/v4/mpg/: the session (token/),
 * the payer's saved cards, the dynamic PIN sent by "SMS" (printed to the log), the payment and
 * its verification; /pg/v4/trace/ answers 202 while a payment is open and its result once it is
 * settled. short-gateway.example sells the products of stubs/data/skus.json: details, the
 * purchase that checks the form's fields and coupon and makes an authority, and coupon inquiry.
 * An authority of a charge-service.example order (PurchaseRoutes) is taken up on first sight.
 * Billing: a payment is unpaid unless a test's own call, markPaid(authority), says it is paid.
 */
public final class GatewayRoutes {

    static final String NEXT = "next.payments.example/pg/";
    static final String SHORT = "short-gateway.example/pg/v4/";
    /** Where the card form's API lives (its Uri's "params"). */
    static final String BASE_URL = "https://" + NEXT + "v4/mpg/";
    static final long OPEN_MILLIS = 15 * 60 * 1000;
    /** SafeKeyboardView's key for the PIN and CVV2; the IV is the session's keyboard key. */
    static final String KEYBOARD_KEY = "YOUR_16_CHAR_KEY";
    /** The app's own merchant account, for its charge-service.example orders. */
    static final Map<String, String> APP_MERCHANT = Map.of("title", "Charge", "url", "https://charge-app.example",
            "description", "Top-ups and PINs", "avatar", "//next.payments.example/pg/v4/avatar/charge.png", "name", "Charge");
    private static final Gson GSON = new Gson();

    static void register() {
        Backend.route(NEXT + "v4/checkout/", GatewayRoutes::checkout);
        Backend.route(NEXT + "v4/trace/", GatewayRoutes::trace);
        Backend.route(NEXT + "v4/shetab/paymentInfo.json", GatewayRoutes::paymentInfo);
        Backend.route(NEXT + "v4/mpg/token/", GatewayRoutes::sessionInfo);
        Backend.route(NEXT + "getCards/byAuthority.json", GatewayRoutes::cards);
        Backend.route(NEXT + "v4/mpg/otp.json", GatewayRoutes::otp);
        Backend.route(NEXT + "v4/mpg/pay.json", GatewayRoutes::pay);
        Backend.route(NEXT + "v4/mpg/verify.json", GatewayRoutes::verify);
        Backend.route(SHORT + "sku/", GatewayRoutes::sku);
        Backend.route(SHORT + "checkout/CouponInquiry.json", GatewayRoutes::coupon);
    }

    /** GET checkout/<authority>.json: PaymentInfo. */
    static Object checkout(Backend.Request request) {
        String authority = request.rest.replace(".json", "");
        Map<String, Object> payment = payment(authority);
        if (payment == null)
            return refuse(404, "Unknown authority");
        if (closed(payment))
            return refuse(410, "This payment is closed");
        Map<String, Object> method = new LinkedHashMap<>();
        method.put("icon", "https://" + NEXT + "v4/icons/shetab.png");
        method.put("description", "Any Shetab card");
        method.put("authority", authority);
        method.put("provider", "shetab");
        method.put("status", "available");
        method.put("title", "Bank card");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("payment_methods", List.of(method));
        info.put("is_coupon_active", false);
        info.put("remaining_time", secondsLeft(payment));
        info.put("tracing_key", "https://" + NEXT + "v4/trace/" + authority + ".json");
        info.put("description", payment.get("description"));
        info.put("type", "purchase");
        info.put("amount", payment.get("amount"));
        info.put("merchant_info", payment.get("merchant"));
        return info;
    }

    /** GET trace/<authority>.json: 202 while open, then the result. */
    static Object trace(Backend.Request request) {
        Map<String, Object> payment = payment(request.rest.replace(".json", ""));
        if (payment == null)
            return refuse(404, "Unknown authority");
        if (!Boolean.TRUE.equals(payment.get("settled")) && !paid(payment))
            return new Backend.Status(202, Map.of("message", "Waiting for the payment"));
        return result(payment);
    }

    /** POST shetab/paymentInfo.json {card_id, force_get, authority}: a card session for the app. */
    static Object paymentInfo(Backend.Request request) throws Exception {
        JsonObject body = json(request);
        String authority = text(body, "authority");
        Map<String, Object> payment = payment(authority);
        if (payment == null)
            return refuse(404, "Unknown authority");
        if (closed(payment))
            return refuse(410, "This payment is closed");
        String app = String.valueOf(request.headers.getFirst("app-package"));
        if (!sha256(authority + "-app.example-" + app).equals(request.headers.getFirst("app-fingerprint")))
            return refuse(403, "Unknown app " + app);
        String token = randomHex(16);
        Map<String, Object> session = Collections.synchronizedMap(new LinkedHashMap<>());
        session.put("authority", authority);
        session.put("id", String.valueOf(ThreadLocalRandom.current().nextLong(100000000L, 999999999L)));
        session.put("keyboardKey", randomHex(8));
        Backend.map("cardSessions").put(token, session);
        String params = URLEncoder.encode(Base64.getEncoder().encodeToString(
                GSON.toJson(Map.of("baseUrl", BASE_URL)).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        Backend.log("card session " + token + " for " + authority + " (" + app + ")");
        return Map.of("authority", authority, "endpoint", "https://" + NEXT + "v4/mpg",
                "params", Map.of("otp", randomHex(4), "params", params, "token", token));
    }

    /** GET mpg/token/<token>.json: what the card form shows. */
    static Object sessionInfo(Backend.Request request) {
        Map<String, Object> session = session(request.rest.replace(".json", ""));
        if (session == null)
            return refuse(404, "Unknown session");
        Map<String, Object> payment = payment((String) session.get("authority"));
        if (closed(payment))
            return refuse(410, "This payment is closed");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("merchant", Map.of("name", ((Map<?, ?>) payment.get("merchant")).get("name")));
        answer.put("transactionId", session.get("id"));
        answer.put("psp", Map.of("logo", "https://" + NEXT + "v4/psp/shaparak.png"));
        answer.put("amount", payment.get("amount"));
        answer.put("timeoutSeconds", secondsLeft(payment));
        answer.put("keyboardKey", session.get("keyboardKey"));
        return answer;
    }

    /** GET getCards/byAuthority.json?authority=: the cards the payer has paid with before. */
    static Object cards(Backend.Request request) {
        Map<String, Object> payment = payment(request.form("authority"));
        if (payment == null)
            return refuse(404, "Unknown authority");
        Object cards = Backend.map("savedCards").get(String.valueOf(payment.get("payer")));
        return cards == null ? List.of() : cards;
    }

    /** POST mpg/otp.json {pan, token}: texts a dynamic PIN to the card's holder. */
    static Object otp(Backend.Request request) {
        JsonObject body = json(request);
        Map<String, Object> session = session(text(body, "token"));
        if (session == null || closed(payment((String) session.get("authority"))))
            return refuse(410, "This payment is closed");
        String pan = text(body, "pan");
        if (!luhn(pan))
            return refuse(400, "Invalid card number");
        String otp = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        session.put("otpPan", pan);
        session.put("otp", otp);
        Backend.log("SMS to the holder of card ..." + pan.substring(12) + ": dynamic PIN " + otp);
        return Map.of("message", "sent");
    }

    /** POST mpg/pay.json {token, pan, pin, cvv, month, year}: the answer's url carries the result back. */
    static Object pay(Backend.Request request) {
        JsonObject body = json(request);
        String token = text(body, "token");
        Map<String, Object> session = session(token);
        if (session == null)
            return refuse(404, "Unknown session");
        Map<String, Object> payment = payment((String) session.get("authority"));
        if (closed(payment))
            return refuse(410, "This payment is closed");
        String pan = text(body, "pan");
        String pin = decrypt(text(body, "pin"), (String) session.get("keyboardKey"));
        String cvv = decrypt(text(body, "cvv"), (String) session.get("keyboardKey"));
        if (!luhn(pan))
            return refuse(400, "Invalid card number");
        if (cvv == null || !cvv.matches("\\d{3,4}"))
            return refuse(400, "Invalid CVV2");
        if (!pan.equals(session.get("otpPan")) || !String.valueOf(pin).equals(session.get("otp")))
            return refuse(400, "Wrong dynamic PIN");
        String month = text(body, "month"), year = text(body, "year");
        if (!year.matches("\\d{2}") || !month.matches("0[1-9]|1[0-2]"))
            return refuse(400, "Invalid expiry date");
        payment.put("settled", true);
        if (paid(payment))
            saveCard(String.valueOf(payment.get("payer")), pan, year, month);
        Backend.log("card payment of " + session.get("authority") + (paid(payment) ? ": paid" : ": not paid"));
        return Map.of("url", BASE_URL + "result?id=" + session.get("id") + "&token=" + token + "&amount=" + payment.get("amount"));
    }

    /** POST mpg/verify.json {session_id, token, amount, status}: the payment's result. */
    static Object verify(Backend.Request request) {
        JsonObject body = json(request);
        Map<String, Object> session = session(text(body, "token"));
        if (session == null || !text(body, "session_id").equals(session.get("id")))
            return refuse(404, "Unknown session");
        Map<String, Object> payment = payment((String) session.get("authority"));
        if (!text(body, "amount").equals(String.valueOf(payment.get("amount"))))
            return refuse(400, "The amount does not match");
        return result(payment);
    }

    /** GET sku/<id>.json: details; POST sku/<id>/purchase.json {name, email, mobile, description, coupon}: an authority. */
    static Object sku(Backend.Request request) throws IOException {
        String[] parts = request.rest.replace(".json", "").split("/");
        JsonObject sku = skus().getAsJsonObject(parts[0]);
        if (sku == null)
            return refuse(404, "Unknown product");
        if (parts.length == 1) {
            JsonObject details = sku.deepCopy();
            details.remove("coupons");
            return details;
        }
        JsonObject body = json(request);
        JsonObject fields = sku.getAsJsonObject("required_fields");
        for (String field : fields.keySet()) {
            String value = text(body, field);
            if (fields.getAsJsonObject(field).get("status").getAsString().equals("required") && (value.isEmpty() || value.equals("null")))
                return refuse(400, field + " is required");
        }
        String mobile = text(body, "mobile");
        if (!mobile.isEmpty() && !mobile.matches("09\\d{9}"))
            return refuse(400, "Invalid mobile number");
        long price = sku.get("price").getAsLong();
        Long discount = text(body, "coupon").isEmpty() ? Long.valueOf(0) : discount(sku, text(body, "coupon"));
        if (discount == null)
            return refuse(400, "Invalid coupon");
        String authority = String.format("A%035d", ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));
        Map<String, String> merchant = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : sku.getAsJsonObject("merchant").entrySet())
            merchant.put(entry.getKey(), entry.getValue().getAsString());
        open(authority, price - discount, sku.get("description").getAsString(), merchant, mobile, null);
        Backend.log("payment " + authority + " for " + parts[0] + ": " + (price - discount));
        return Map.of("authority", authority);
    }

    /** POST checkout/CouponInquiry.json {product_id, code}: the coupon's discount on the product. */
    static Object coupon(Backend.Request request) throws IOException {
        JsonObject body = json(request);
        JsonObject sku = skus().getAsJsonObject(text(body, "product_id"));
        Long discount = sku == null ? null : discount(sku, text(body, "code"));
        if (discount == null)
            return refuse(400, "Invalid coupon");
        return Map.of("meta", Map.of("discount_amount", discount));
    }

    /** A test's payment of the authority (for an order's authority, the order is paid). */
    public static void markPaid(String authority) {
        Map<String, Object> payment = payment(authority);
        if (payment == null)
            throw new IllegalArgumentException("no payment " + authority);
        if (payment.containsKey("orderHash")) {
            PurchaseRoutes.markPaid((String) payment.get("orderHash"));
            return;
        }
        payment.put("refId", String.valueOf(ThreadLocalRandom.current().nextLong(100000000000L, 999999999999L)));
        payment.put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")));
        payment.put("paid", true);
        Backend.log("payment " + authority + " paid, ref " + payment.get("refId"));
    }

    // ---- payments

    /** The payment of an authority, or null. An order's authority opens its payment when first seen. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> payment(String authority) {
        Map<String, Object> payment = (Map<String, Object>) Backend.map("payments").get(authority);
        if (payment != null)
            return payment;
        for (Map.Entry<String, Object> entry : Backend.map("orders").entrySet()) {
            Map<String, Object> order = (Map<String, Object>) entry.getValue();
            if (authority.equals(order.get("authority"))) {
                Object details = order.get("details");
                String payer = details instanceof Map ? String.valueOf(((Map<?, ?>) details).get("cellphone")) : "";
                String name = order.get("name").equals("") ? (String) order.get("type") : (String) order.get("name");
                return open(authority, Long.parseLong((String) order.get("price")), name, APP_MERCHANT, payer, entry.getKey());
            }
        }
        return null;
    }

    static Map<String, Object> open(String authority, long amount, String description, Map<String, String> merchant, String payer, String orderHash) {
        Map<String, Object> payment = Collections.synchronizedMap(new LinkedHashMap<>());
        payment.put("amount", amount);
        payment.put("description", description);
        payment.put("merchant", merchant);
        payment.put("payer", payer);
        payment.put("opened", System.currentTimeMillis());
        payment.put("paid", false);
        payment.put("settled", false);
        if (orderHash != null)
            payment.put("orderHash", orderHash);
        Backend.map("payments").put(authority, payment);
        return payment;
    }

    static boolean paid(Map<String, Object> payment) {
        Map<String, Object> order = payment.containsKey("orderHash") ? PurchaseRoutes.order((String) payment.get("orderHash")) : payment;
        return Boolean.TRUE.equals(order.get("paid"));
    }

    static long secondsLeft(Map<String, Object> payment) {
        return (OPEN_MILLIS - (System.currentTimeMillis() - (Long) payment.get("opened"))) / 1000;
    }

    static boolean closed(Map<String, Object> payment) {
        return payment == null || Boolean.TRUE.equals(payment.get("settled")) || secondsLeft(payment) <= 0;
    }

    /** A TransactionResult: OK with its ref id once paid, else NOK. */
    static Map<String, Object> result(Map<String, Object> payment) {
        boolean paid = paid(payment);
        Map<String, Object> paidBy = payment.containsKey("orderHash") ? PurchaseRoutes.order((String) payment.get("orderHash")) : payment;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", paid ? "OK" : "NOK");
        result.put("provider", "shetab");
        result.put("description", payment.get("description"));
        result.put("amount", payment.get("amount"));
        result.put("redirect_url", "");
        if (paid) {
            result.put("date", paidBy.get("date"));
            result.put("ref_id", paidBy.get("refId"));
        }
        result.put("message", paid ? "Paid" : "Not paid");
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> session(String token) {
        return (Map<String, Object>) Backend.map("cardSessions").get(token);
    }

    @SuppressWarnings("unchecked")
    static void saveCard(String payer, String pan, String year, String month) {
        List<Object> cards = (List<Object>) Backend.map("savedCards").computeIfAbsent(payer, key -> Collections.synchronizedList(new ArrayList<>()));
        cards.removeIf(card -> pan.equals(((Map<?, ?>) card).get("number")));
        cards.add(Map.of("number", pan, "year", year, "month", month, "mask", pan.substring(0, 6) + "******" + pan.substring(12),
                "logo", "https://" + NEXT + "v4/banks/" + pan.substring(0, 6) + ".png"));
    }

    /** The coupon's percent of the price, or null when the product has no such coupon. */
    static Long discount(JsonObject sku, String code) {
        JsonObject coupons = sku.getAsJsonObject("coupons");
        if (!coupons.has(code))
            return null;
        return sku.get("price").getAsLong() * coupons.get(code).getAsLong() / 100;
    }

    // ---- helpers

    static Backend.Status refuse(int code, String message) {
        Backend.log("gateway refused (" + code + "): " + message);
        return new Backend.Status(code, Map.of("message", message));
    }

    static JsonObject skus() throws IOException {
        return JsonParser.parseString(Backend.data("skus.json")).getAsJsonObject();
    }

    static JsonObject json(Backend.Request request) {
        JsonElement body = JsonParser.parseString(request.body.isEmpty() ? "{}" : request.body);
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** The field as text, or "" when absent or null. */
    static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    static boolean luhn(String pan) {
        if (!pan.matches("\\d{16}"))
            return false;
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            int digit = pan.charAt(15 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /** AES/CBC as SafeKeyboardView's Encryptor makes it; null when it does not decrypt. */
    static String decrypt(String base64, String keyboardKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEYBOARD_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(keyboardKey.getBytes(StandardCharsets.UTF_8), 16)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String sha256(String text) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            hex.append(String.format("%02x", ThreadLocalRandom.current().nextInt(256)));
        return hex.toString();
    }
}

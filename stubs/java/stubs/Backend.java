package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: every host of stubs/hosts (main-api.example, app-api.example,
 * service.example, ... and the push-token host chr724-app.ir) served by one HTTPS server on port
 * 443 of this machine, with the key the build makes for those names. It keeps the backend's state
 * (guest tokens, activity records, push tokens, ...) and answers from each request and that
 * state; catalogues come from the files in stubs/data.
 *
 * A route is one line in the static block: route("host/path", Backend::handler), where the
 * handler turns a Request (form fields, Bearer user, headers, body) into ok(...) / error(...) or
 * any Map, List or JsonElement (sent as JSON); new Status(code, answer) sends another HTTP status.
 * A key ending in "/" also takes the paths below it (the rest in Request.rest). State goes in
 * map(name) / list(name); log(line) prints a line and keeps it for tests (log()).
 *
 * Robolectric loads this class once per sandbox, so STATE is the one map of the copy the JVM's
 * own class loader holds, shared by every copy: keep only JDK types in it. The surefire listener
 * Backend$Listener starts the server before the first test; main() starts it for the start
 * command. 127.0.0.1 is taken first; when another run on this machine holds its port 443, the
 * next free 127.0.0.N is used and the hosts file of -Djdk.net.hosts.file is pointed at it.
 */
public final class Backend {

    /** The app's R.string.WebserviceID: the one client this backend serves. */
    static final String WEBSERVICE_ID = "1001";
    /** errorMessage for an unknown token; the app compares it with R.string.undefined_user. */
    static final String UNDEFINED_USER = "کاربر تعریف نشده است";

    static final Map<String, Object> STATE = sharedState();
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Route {
        Object answer(Request request) throws Exception;
    }

    static {
        route("main-api.example/services/v3/EasyCharge/applicationInitializeDataNew", Backend::initializeData);
        route("main-api.example/services/v3/EasyCharge/drivingBillLastUpdate", Backend::drivingBillLastUpdate);
        route("service.example/services/v3/EasyCharge/drivingBillLastUpdate", Backend::drivingBillLastUpdate);
        route("app-api.example/api/verifyAsGuest", Backend::verifyAsGuest);
        route("app-api.example/api/updateUserActivity", Backend::updateUserActivity);
        route("chr724-app.ir/api/updateFcmToken", Backend::updateFcmToken);
        ProductRoutes.register();
        SupportRoutes.register();
        BillRoutes.register();
        FilmRoutes.register();
        HistoryRoutes.register();
        PurchaseRoutes.register();
        GatewayRoutes.register();
    }

    /**
     * The init data: the app's own asset with the keys where the server differs (stubs/data) laid
     * over it; a test may replace top-level keys through map("init").
     */
    static Object initializeData(Request request) throws IOException {
        if (!WEBSERVICE_ID.equals(request.form("webserviceId")))
            return error("Unknown webservice");
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("src/main/assets/assumptions/applicationInitializeDataNew.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> server : JsonParser.parseString(data("applicationInitializeDataNew.json")).getAsJsonObject().entrySet())
            data.add(server.getKey(), server.getValue());
        for (Map.Entry<String, Object> change : map("init").entrySet())
            data.add(change.getKey(), GSON.toJsonTree(change.getValue()));
        data.addProperty("status", "Success");
        return data;
    }

    static Object drivingBillLastUpdate(Request request) throws IOException {
        if (!WEBSERVICE_ID.equals(request.form("webserviceId")))
            return error("Unknown webservice");
        return ok("lastUpdate", JsonParser.parseString(data("drivingBills.json")).getAsJsonObject().get("lastUpdate").getAsString());
    }

    static Object verifyAsGuest(Request request) {
        if (!WEBSERVICE_ID.equals(request.form("webserviceId")))
            return error("Unknown webservice");
        String guest = "guest:" + request.form("deviceId");
        String token = UUID.randomUUID().toString();
        map("tokens").put(token, guest);
        if (!request.form("fcmToken").isEmpty())
            map("pushTokens").put(guest, request.form("fcmToken"));
        log("guest token for " + guest + " (" + request.form("deviceModel") + ", app " + request.form("appVersion") + ")");
        return ok("token", token);
    }

    /** Stores each record of a batch of one to ten {time "yyyy-MM-dd HH:mm:ss", status}. */
    static Object updateUserActivity(Request request) {
        String user = request.user();
        if (user == null)
            return error(UNDEFINED_USER);
        JsonArray batch;
        try {
            batch = JsonParser.parseString(request.form("activities")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error("activities is not a JSON array");
        }
        if (batch.size() < 1 || batch.size() > 10)
            return error("Send one to ten activities at a time");
        List<Map<String, String>> records = new ArrayList<>();
        for (JsonElement element : batch) {
            JsonObject activity = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String time = activity.has("time") ? activity.get("time").getAsString() : "";
            String status = activity.has("status") ? activity.get("status").getAsString() : "";
            if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") || status.isEmpty())
                return error("Each activity needs a time yyyy-MM-dd HH:mm:ss and a status");
            records.add(Map.of("user", user, "time", time, "status", status));
        }
        list("activities").addAll(records);
        log("activities of " + user + ": " + records.size());
        return ok("count", records.size());
    }

    static Object updateFcmToken(Request request) {
        String user = request.user();
        if (user == null)
            return error(UNDEFINED_USER);
        if (request.form("fcmToken").isEmpty())
            return error("fcmToken is required");
        map("pushTokens").put(user, request.form("fcmToken"));
        log("push token of " + user);
        return ok();
    }

    // ---- answers, state, data, log

    /** {"status": "Success", key1: value1, ...} */
    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "Success");
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            answer.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        return answer;
    }

    /** An answer sent with its own HTTP status code instead of 200. */
    public static final class Status {
        final int code;
        final Object answer;

        public Status(int code, Object answer) {
            this.code = code;
            this.answer = answer;
        }
    }

    public static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "Error");
        answer.put("errorMessage", message);
        return answer;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(String name) {
        return (Map<String, Object>) STATE.computeIfAbsent(name, key -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(String name) {
        return (List<Object>) STATE.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
    }

    public static String data(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/data", file)), StandardCharsets.UTF_8);
    }

    /** A small solid PNG (a catalogue image, an avatar), its colour taken from the name. */
    public static byte[] solidPng(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = image.createGraphics();
        pen.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        pen.fillRect(0, 0, width, height);
        pen.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
        list("log").add(line);
    }

    public static List<Object> log() {
        return list("log");
    }

    static void route(String hostAndPath, Route route) {
        ROUTES.put(hostAndPath, route);
    }

    /** One request: host, path, method, headers, form fields (query and form body), raw body. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String method;
        public final Headers headers;
        public final String body;
        public final Map<String, String> form = new LinkedHashMap<>();
        /** The path below a route key that ends in "/". */
        public String rest = "";

        Request(HttpExchange exchange) throws IOException {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            if (String.valueOf(headers.getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                parseForm(body);
        }

        private void parseForm(String encoded) {
            if (encoded == null || encoded.isEmpty())
                return;
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** The field, or "" when it was not sent. */
        public String form(String name) {
            return form.getOrDefault(name, "");
        }

        /** Who the Bearer token was given to ("guest:<deviceId>", ...), or null for none. */
        public String user() {
            String authorization = String.valueOf(headers.getFirst("Authorization"));
            if (!authorization.startsWith("Bearer "))
                return null;
            return (String) map("tokens").get(authorization.substring(7));
        }
    }

    // ---- the server

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        try {
            Request request = new Request(exchange);
            String key = request.host + request.path;
            Route route = ROUTES.get(key);
            for (Map.Entry<String, Route> prefix : ROUTES.entrySet())
                if (route == null && prefix.getKey().endsWith("/") && key.startsWith(prefix.getKey())) {
                    route = prefix.getValue();
                    request.rest = key.substring(prefix.getKey().length());
                }
            Object answer;
            if (route == null) {
                code = 404;
                answer = error("Not found: " + key);
            } else {
                answer = route.answer(request);
            }
            if (answer instanceof Status) {
                code = ((Status) answer).code;
                answer = ((Status) answer).answer;
            }
            if (answer instanceof byte[]) // an image
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            else if (answer instanceof String && ((String) answer).startsWith("<")) // a page
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            body = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            log(request.method + " " + key + " " + request.form.keySet() + " -> " + code);
        } catch (Exception e) {
            code = 500;
            body = GSON.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            log(exchange.getRequestURI() + " failed: " + e);
        }
        if (!exchange.getResponseHeaders().containsKey("Content-Type"))
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Starts the server once per JVM, whichever class loader's copy asks. */
    public static void start() {
        synchronized (STATE) {
            if (STATE.containsKey("server"))
                return;
            try {
                char[] password = System.getProperty("stub.password", "changeit").toCharArray();
                KeyStore key = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
                    key.load(in, password);
                }
                // SunJSSE by name: Robolectric puts Conscrypt first among the providers.
                KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keys.init(key, password);
                SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(keys.getKeyManagers(), null, null);
                // Sets up SunJSSE's curve tables now: once Conscrypt is first, they fail to load.
                tls.createSSLEngine();

                HttpsServer server = null;
                for (int n = 1; server == null; n++) {
                    try {
                        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) n}), 443), 0);
                    } catch (BindException busy) {
                        if (n == 50)
                            throw busy;
                    }
                }
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", Backend::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                STATE.put("server", server);

                String address = server.getAddress().getAddress().getHostAddress();
                String hostsFile = System.getProperty("jdk.net.hosts.file");
                if (hostsFile != null) {
                    Path hosts = Paths.get(hostsFile);
                    String names = new String(Files.readAllBytes(hosts), StandardCharsets.UTF_8);
                    String pointed = names.replaceAll("(?m)^\\s*\\S+", address);
                    if (!pointed.equals(names))
                        Files.write(hosts, pointed.getBytes(StandardCharsets.UTF_8));
                }
                log("backend stand-in on https://" + address + ":443");
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sharedState() {
        try {
            Class<?> root = Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
            if (root != Backend.class) {
                Field state = root.getDeclaredField("STATE");
                state.setAccessible(true);
                return (Map<String, Object>) state.get(null);
            }
        } catch (ReflectiveOperationException e) {
            // not on the JVM's class path: this copy keeps the state
        }
        return new ConcurrentHashMap<>();
    }

    /** Surefire's listener (pom): the server runs before the first test. */
    public static final class Listener extends RunListener {
        @Override
        public void testRunStarted(Description description) {
            start();
        }
    }

    public static void main(String[] args) {
        start();
    }
}

package stubs;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the backend's history side: service.example's movie/getPurchaseList, the logged-in
 * user's paid film orders (kept by FilmRoutes in list("filmPurchases"), named from films.json)
 * newest first in pages, and main-api.example's update download (updateData.downloadURL of the
 * init data), which is the app's package as this build made it.
 */
public final class HistoryRoutes {

    static final int PAGE_SIZE = 10;

    static void register() {
        Backend.route("service.example/api/movie/getPurchaseList", HistoryRoutes::getPurchaseList);
        Backend.route("main-api.example/download/", HistoryRoutes::download);
    }

    @SuppressWarnings("unchecked")
    static Object getPurchaseList(Backend.Request request) {
        String user = request.user();
        if (user == null)
            return Backend.error(Backend.UNDEFINED_USER);
        int page;
        try {
            page = Integer.parseInt(request.form("pageNumber"));
        } catch (NumberFormatException e) {
            return Backend.error("Bad page number");
        }
        List<Map<String, Object>> purchases = new ArrayList<>();
        synchronized (Backend.list("filmPurchases")) {
            for (Object order : Backend.list("filmPurchases"))
                if (user.equals(((Map<String, Object>) order).get("cellphone")))
                    purchases.add((Map<String, Object>) order);
        }
        Collections.reverse(purchases);
        List<Map<String, Object>> onPage = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < purchases.size() && i < page * PAGE_SIZE; i++)
            onPage.add(purchases.get(i));
        return Backend.ok("totalPages", (purchases.size() + PAGE_SIZE - 1) / PAGE_SIZE, "purchases", onPage);
    }

    static Object download(Backend.Request request) throws IOException {
        String url = JsonParser.parseString(Backend.data("applicationInitializeDataNew.json")).getAsJsonObject()
                .getAsJsonObject("updateData").get("downloadURL").getAsString();
        if (request.rest.isEmpty() || !url.endsWith("/download/" + request.rest))
            return Backend.error("Not found: " + request.rest);
        Properties build = new Properties();
        try (InputStream in = HistoryRoutes.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            build.load(in);
        }
        return Files.readAllBytes(Paths.get(build.getProperty("android_resource_apk")));
    }
}

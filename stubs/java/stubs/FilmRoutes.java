package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the film services: service.example's home (discover) and genre titles,
 * movies-api.example (details, cart, the download link of a bought file and the file itself, the
 * catalogue's images), movies-service.example (a genre's list paged in three orders, search) and
 * charge-app.example's film purchase, over the catalogue of stubs/data/films.json. A film purchase
 * is a PurchaseRoutes order of type "Film" (its gateway page, verify and result), unpaid until a
 * test's own call to markPaid here, or paid at once when its file is free. Paid ones are kept in
 * list("filmPurchases") as the app's film report reads them.
 */
public final class FilmRoutes {

    static final String FREE = "رایگان";

    static void register() {
        Backend.route("service.example/api/movie/discover", FilmRoutes::discover);
        Backend.route("service.example/api/movie/getGenres", FilmRoutes::genres);
        Backend.route("movies-api.example/api/movie/getDetails", FilmRoutes::details);
        Backend.route("movies-api.example/api/movie/getCart", FilmRoutes::cart);
        Backend.route("movies-service.example/api/movie/getList", FilmRoutes::list);
        Backend.route("movies-service.example/api/movie/search", FilmRoutes::search);
        Backend.route("charge-app.example/api/movie/purchase", FilmRoutes::purchase);
        Backend.route("movies-api.example/api/movie/download/", FilmRoutes::downloadLink);
        Backend.route("movies-api.example/files/", FilmRoutes::file);
        Backend.route("movies-api.example/images/", FilmRoutes::image);
    }

    /** The catalogue, read anew on each call. */
    public static JsonObject catalogue() throws IOException {
        return JsonParser.parseString(Backend.data("films.json")).getAsJsonObject();
    }

    static List<JsonObject> films() throws IOException {
        List<JsonObject> films = new ArrayList<>();
        for (JsonElement film : catalogue().getAsJsonArray("films"))
            films.add(film.getAsJsonObject());
        return films;
    }

    static JsonObject film(String id) throws IOException {
        for (JsonObject film : films())
            if (film.get("id").getAsString().equals(id))
                return film;
        return null;
    }

    /** A film's list entry: what getList, search and discover give for it. */
    public static JsonObject entry(JsonObject film) {
        JsonObject entry = new JsonObject();
        for (String key : new String[]{"id", "type", "typeFa", "title", "year", "rate", "genres", "poster", "backDrop", "overview"})
            entry.add(key, film.get(key));
        return entry;
    }

    /** The home: the top films, and a row per genre with its films. */
    static Object discover(Backend.Request request) throws IOException {
        JsonArray top = new JsonArray();
        for (JsonObject film : films())
            if (film.get("top").getAsBoolean())
                top.add(entry(film));
        JsonArray categories = new JsonArray();
        for (JsonElement genre : catalogue().getAsJsonArray("genres")) {
            String name = genre.getAsJsonObject().get("name").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject film : films())
                if (("," + film.get("genres").getAsString() + ",").contains("," + name + ","))
                    list.add(entry(film));
            JsonObject category = new JsonObject();
            category.add("icon", genre.getAsJsonObject().get("icon"));
            category.addProperty("genre", name);
            category.add("list", list);
            categories.add(category);
        }
        return Backend.ok("discover", Map.of("topMovies", top, "categoriesList", categories));
    }

    static Object genres(Backend.Request request) throws IOException {
        JsonArray genres = new JsonArray();
        for (JsonElement genre : catalogue().getAsJsonArray("genres")) {
            JsonObject item = new JsonObject();
            item.add("name", genre.getAsJsonObject().get("name"));
            item.add("title", genre.getAsJsonObject().get("title"));
            genres.add(item);
        }
        return Backend.ok("genres", genres);
    }

    static Object details(Backend.Request request) throws IOException {
        JsonObject film = film(request.form("id"));
        if (film == null || !film.get("type").getAsString().equals(request.form("type")))
            return Backend.error("Film not found");
        JsonObject movie = entry(film);
        movie.add("director", film.get("director"));
        movie.add("casts", film.get("casts"));
        if (film.has("seasons")) {
            JsonObject seasons = new JsonObject();
            for (Map.Entry<String, JsonElement> season : film.getAsJsonObject("seasons").entrySet()) {
                JsonArray episodes = new JsonArray();
                for (JsonElement episode : season.getValue().getAsJsonArray()) {
                    JsonObject item = new JsonObject();
                    item.add("id", episode.getAsJsonObject().get("id"));
                    item.add("nameFa", episode.getAsJsonObject().get("nameFa"));
                    episodes.add(item);
                }
                seasons.add(season.getKey(), episodes);
            }
            movie.add("seasons", seasons);
        }
        return Backend.ok("movies", movie);
    }

    /** The files of a film, or of an episode when type is "episode"; null for none. */
    static JsonArray files(String id, String type) throws IOException {
        for (JsonObject film : films()) {
            if (!type.equals("episode") && film.get("id").getAsString().equals(id) && film.get("type").getAsString().equals(type))
                return film.getAsJsonArray("files");
            if (type.equals("episode") && film.has("seasons"))
                for (Map.Entry<String, JsonElement> season : film.getAsJsonObject("seasons").entrySet())
                    for (JsonElement episode : season.getValue().getAsJsonArray())
                        if (episode.getAsJsonObject().get("id").getAsString().equals(id))
                            return episode.getAsJsonObject().getAsJsonArray("files");
        }
        return null;
    }

    static Object cart(Backend.Request request) throws IOException {
        JsonArray files = files(request.form("id"), request.form("type"));
        if (files == null)
            return Backend.error("Film not found");
        return Backend.ok("cart", files);
    }

    /** One page of a genre's films (country too when sent): trending 2 newest, 4 popular, 3 by score. */
    static Object list(Backend.Request request) throws IOException {
        Comparator<JsonObject> order;
        switch (request.form("trending")) {
            case "2":
                order = Comparator.comparing(film -> film.get("year").getAsInt());
                break;
            case "4":
                order = Comparator.comparing(film -> film.get("popularity").getAsInt());
                break;
            case "3":
                order = Comparator.comparing(film -> film.get("rate").getAsDouble());
                break;
            default:
                return listError("Unknown order");
        }
        int page;
        try {
            page = Integer.parseInt(request.form("pageNumber"));
        } catch (NumberFormatException e) {
            return listError("Bad page number");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject film : films())
            if (("," + film.get("genres").getAsString() + ",").contains("," + request.form("genre") + ",")
                    && (request.form("country").isEmpty() || request.form("country").equals(film.get("country").getAsString())))
                found.add(film);
        found.sort(order.reversed());
        int size = catalogue().get("pageSize").getAsInt();
        int totalPage = (found.size() + size - 1) / size;
        JsonArray movies = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++)
            movies.add(entry(found.get(i)));
        return Backend.ok("totalPage", totalPage, "movies", movies);
    }

    /** getList's errors carry totalPage too: the app reads it before the status. */
    static Object listError(String message) {
        Map<String, Object> error = Backend.error(message);
        error.put("totalPage", 0);
        return error;
    }

    static Object search(Backend.Request request) throws IOException {
        String query = request.form("query").trim().toLowerCase(Locale.ROOT);
        JsonArray movies = new JsonArray();
        for (JsonObject film : films())
            if (!query.isEmpty() && film.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query))
                movies.add(entry(film));
        return Backend.ok("movies", movies);
    }

    /** An order (PurchaseRoutes') for one file of a film or episode; a free file is paid at once. */
    static Object purchase(Backend.Request request) throws Exception {
        JsonArray files = files(request.form("filmId"), request.form("filmType"));
        JsonObject file = null;
        for (int i = 0; files != null && i < files.size(); i++)
            if (files.get(i).getAsJsonObject().get("id").getAsString().equals(request.form("filmFileId")))
                file = files.get(i).getAsJsonObject();
        if (file == null)
            return Backend.error("Film file not found");
        String price = FREE.equals(file.get("amount").getAsString()) ? "0" : file.get("amount").getAsString();
        Map<String, Object> answer = PurchaseRoutes.newOrder(request, "Film", file.get("name").getAsString(), price, null);
        String hash = (String) answer.get("orderHash");
        if (hash == null)
            return answer;
        Map<String, Object> order = PurchaseRoutes.order(hash);
        order.put("details", Map.of("filmId", request.form("filmId"), "filmFileId", request.form("filmFileId"),
                "downloadUrl", "https://movies-api.example/api/movie/download/" + hash));
        order.put("cellphone", request.form("cellphone"));
        if (price.equals("0"))
            markPaid(hash);
        return answer;
    }

    /**
     * A test's payment of a film order (PurchaseRoutes.markPaid), kept in list("filmPurchases") as
     * the film report lists it.
     */
    @SuppressWarnings("unchecked")
    public static void markPaid(String hash) {
        PurchaseRoutes.markPaid(hash);
        Map<String, Object> order = PurchaseRoutes.order(hash);
        Map<String, Object> purchase = new LinkedHashMap<>((Map<String, Object>) order.get("details"));
        purchase.put("name", order.get("name"));
        purchase.put("amount", order.get("price"));
        purchase.put("refId", order.get("refId"));
        purchase.put("date", order.get("date"));
        purchase.put("cellphone", order.get("cellphone"));
        Backend.list("filmPurchases").add(purchase);
    }

    /** The receipt's link: where a paid order's file is downloaded from. */
    @SuppressWarnings("unchecked")
    static Object downloadLink(Backend.Request request) {
        Map<String, Object> order = PurchaseRoutes.order(request.rest);
        if (order == null || !"Film".equals(order.get("type")) || !Boolean.TRUE.equals(order.get("paid")))
            return Backend.error("این فیلم خریداری نشده است");
        return Backend.ok("downloadUrl", "https://movies-api.example/files/" + request.rest + "/" + ((Map<String, Object>) order.get("details")).get("filmFileId") + ".mp4");
    }

    @SuppressWarnings("unchecked")
    static Object file(Backend.Request request) {
        String[] parts = request.rest.split("/");
        Map<String, Object> order = PurchaseRoutes.order(parts[0]);
        if (order == null || !"Film".equals(order.get("type")) || !Boolean.TRUE.equals(order.get("paid")) || parts.length < 2
                || !parts[1].equals(((Map<String, Object>) order.get("details")).get("filmFileId") + ".mp4"))
            return Backend.error("Not found");
        return "film file " + order.get("name");
    }

    /** The catalogue's posters, backdrops and genre icons: small solid PNGs, coloured by name. */
    static Object image(Backend.Request request) throws IOException {
        if (!catalogue().toString().contains("/images/" + request.rest + "\""))
            return new Backend.Status(404, Backend.error("Not found"));
        return Backend.solidPng(request.rest, 8, 12);
    }
}

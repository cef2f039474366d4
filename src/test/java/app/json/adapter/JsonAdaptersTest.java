/*
 * Exercises three of the package's Gson adapters. RuntimeTypeAdapter is expected to write a value
 * with the adapter registered for its runtime class. TreeTypeAdapter turns a JsonSerializer and
 * JsonDeserializer pair into an adapter installed by a factory. The SQL factories round-trip
 * java.sql.Date and Time values. Card, GiftCard and Point serve only as payloads.
 */
package app.json.adapter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;

@RunWith(RobolectricTestRunner.class)
public class JsonAdaptersTest {

    static class Card {
        String name;
    }

    static class GiftCard extends Card {
    }

    static class Point {
        int x;
        int y;
    }

    @Test
    public void runtimeTypeAdapterWritesWithTheRegisteredSubtypeAdapter() throws IOException {
        // write adds the five-character prefix "gift:", and read strips exactly those five
        // characters with substring(5).
        Gson gson = new GsonBuilder().registerTypeAdapter(GiftCard.class, new TypeAdapter<GiftCard>() {
            @Override
            public void write(JsonWriter out, GiftCard value) throws IOException {
                out.value("gift:" + value.name);
            }

            @Override
            public GiftCard read(JsonReader in) throws IOException {
                GiftCard card = new GiftCard();
                card.name = in.nextString().substring(5);
                return card;
            }
        }).create();
        // The adapter is declared for Card but given a GiftCard, so the expected output is the
        // registered GiftCard string rather than a reflective object.
        RuntimeTypeAdapter<Card> adapter = new RuntimeTypeAdapter<>(gson, gson.getAdapter(Card.class), Card.class);
        GiftCard gift = new GiftCard();
        gift.name = "irancell";

        String json = adapter.toJson(gift);

        assertEquals("\"gift:irancell\"", json);
        assertEquals("irancell", gson.fromJson(json, GiftCard.class).name);
        Card card = new Card();
        card.name = "mci";
        // A plain Card has no adapter of its own, so it goes through the delegate from
        // gson.getAdapter and comes back with its name.
        assertEquals("mci", adapter.fromJson(adapter.toJson(card)).name);
    }

    @Test
    public void treeTypeAdapterRoundTripsThroughItsContext() {
        JsonSerializer<Point> serializer = (src, type, context) -> {
            JsonArray array = new JsonArray();
            // x goes through the context's one-argument serialize and y through the overload with
            // int.class; each yields a JSON number in the array.
            array.add(context.serialize(src.x));
            array.add(context.serialize(src.y, int.class));
            return array;
        };
        JsonDeserializer<Point> deserializer = (json, type, context) -> {
            Point point = new Point();
            point.x = context.deserialize(json.getAsJsonArray().get(0), int.class);
            point.y = context.deserialize(json.getAsJsonArray().get(1), int.class);
            return point;
        };
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // Only Point gets a TreeTypeAdapter, and every other type gets null so Gson falls
                // through to its other factories; the factory passes itself as the last argument.
                return type.getRawType() == Point.class
                        ? new TreeTypeAdapter<>((JsonSerializer<T>) serializer, (JsonDeserializer<T>) deserializer, gson, type, this)
                        : null;
            }
        }).create();
        Point point = new Point();
        point.x = 3;
        point.y = 7;

        String json = gson.toJson(point);
        Point back = gson.fromJson(json, Point.class);

        // A point with x 3 and y 7 is written as the array [3,7] and read back by position.
        assertEquals("[3,7]", json);
        assertEquals(3, back.x);
        assertEquals(7, back.y);
    }

    @Test
    public void sqlDateAndTimeRoundTrip() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(SqlDateTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(SqlTimeTypeAdapter.FACTORY)
                .create();
        Date date = Date.valueOf("2021-03-21");
        Time time = Time.valueOf("15:30:45");

        assertEquals(date, gson.fromJson(gson.toJson(date), Date.class));
        assertEquals(time, gson.fromJson(gson.toJson(time), Time.class));
        // A JSON null reads back as a null Date instead of failing.
        assertEquals(null, gson.fromJson("null", Date.class));
    }
}

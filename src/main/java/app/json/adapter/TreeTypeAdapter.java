/*
 * Adapts a JsonSerializer/JsonDeserializer pair to Gson's streaming TypeAdapter API by going
 * through a JsonElement tree. Reading parses the whole value into a tree and hands it to the
 * deserializer, and writing builds a tree with the serializer and streams it out. Whichever side
 * is null falls back to the adapter Gson would pick without the given factory, fetched once and
 * kept. Context2 lets the callbacks handle nested values through the same Gson instance.
 */
package app.json.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Wraps a serializer and a deserializer into a single TypeAdapter. When either of them
 * is missing, that direction is handled by the delegate adapter that Gson provides.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    final Gson gson;
    private final TypeToken<T> typeToken;
    private final TypeAdapterFactory factory;
    /**
     * Filled on first use by delegate(). It stays null when both serializer and deserializer are
     * present, since neither direction then needs it.
     */
    private TypeAdapter<T> cachedDelegate;
    private final Context2 context = new Context2();

    public TreeTypeAdapter(JsonSerializer<T> serializer,
                           JsonDeserializer<T> deserializer, Gson gson,
                           TypeToken<T> typeToken, TypeAdapterFactory factory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        if (deserializer == null) {
            return delegate().read(reader);
        }
        // Streams.parse consumes the entire current value, so the reader has already moved past it
        // before the deserializer runs.
        JsonElement value = Streams.parse(reader);
        // A JSON null yields null without calling the deserializer, so deserializers never receive
        // JsonNull from this method.
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        if (serializer == null) {
            delegate().write(writer, value);
            return;
        }
        if (value == null) {
            writer.nullValue();
            return;
        }
        JsonElement tree = serializer.serialize(value, typeToken.getType(), context);
        Streams.write(tree, writer);
    }

    private TypeAdapter<T> delegate() {
        TypeAdapter<T> d = cachedDelegate;
        // getDelegateAdapter skips the given factory while searching Gson's factories, so it
        // returns the next adapter for the type instead of coming back here.
        return d != null ? d : (cachedDelegate = gson.getDelegateAdapter(factory, typeToken));
    }

    /**
     * Routes nested calls back through gson, so values inside a custom tree still go through the
     * registered adapters.
     */
    private final class Context2 implements JsonSerializationContext, JsonDeserializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return (R) gson.fromJson(json, typeOfT);
        }
    }
}

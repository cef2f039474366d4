package app.json.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Date. Although this class appears stateless, it is not. DateFormat captures
 * its time zone and locale when it is created, which gives this class state. DateFormat isn't
 * thread safe either, so this class has to synchronize its read and write methods.
 */
public final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    /**
     * Matches only the exact raw type java.sql.Date, not subclasses; returning null lets Gson try
     * its next factory. Each call builds a new adapter with its own format.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };
    /**
     * The month name is read in the default locale and zone captured when this adapter is built.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public synchronized Date read(JsonReader reader) throws IOException {
        // A JSON null has to be consumed so the reader moves past it; it maps to a Java null.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            java.util.Date utilDate = format.parse(reader.nextString());
            // Only the millisecond value is kept. No time-of-day fields are parsed, so it is
            // midnight in the format's zone.
            return new Date(utilDate.getTime());
        } catch (ParseException e) {
            // Parse failures become Gson's unchecked syntax error.
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter writer, Date value) throws IOException {
        // A null value is written as JSON null.
        String dateString = (value == null) ? null : format.format(value);
        writer.value(dateString);
    }
}

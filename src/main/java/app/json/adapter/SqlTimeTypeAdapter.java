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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
    /**
     * Matches only the exact raw type java.sql.Time, not subclasses; returning null lets Gson try
     * its next factory. Each call builds a new adapter with its own format.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    /**
     * A 12-hour clock with an AM/PM marker. Without the "a" field, afternoon times could not be
     * told from morning ones.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public synchronized Time read(JsonReader reader) throws IOException {
        // A JSON null has to be consumed so the reader moves past it; it maps to a Java null.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            Date date = format.parse(reader.nextString());
            // No date fields are parsed, so the date part is the formatter's default.
            return new Time(date.getTime());
        } catch (ParseException e) {
            // Parse failures become Gson's unchecked syntax error.
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter writer, Time value) throws IOException {
        // A null value is written as JSON null.
        String timeString = (value == null) ? null : format.format(value);
        writer.value(timeString);
    }
}

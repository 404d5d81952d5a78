/*
 * Turns a request object into a UTF-8 JSON RequestBody by writing it through a Gson TypeAdapter
 * into an in-memory okio Buffer.
 */
package app.network.converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class GsonRequestBodyConverter<T> implements Converter {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public final TypeAdapter<T> adapter;
    public final Gson gson;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(Object value) throws IOException {
        Buffer buffer = new Buffer();
        JsonWriter writer = this.gson.newJsonWriter(new OutputStreamWriter(buffer.outputStream(), UTF_8));
        writer.setHtmlSafe(true);
        this.adapter.write(writer, (T) value);
        // Closing flushes the writer's buffered characters into the Buffer; reading the bytes
        // before this step could give partial JSON.
        writer.close();
        // The body is marked as application/json with a UTF-8 charset.
        return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
    }
}

/*
 * Reads a response body as JSON into the target type with a Gson TypeAdapter.
 */
package app.network.converter;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter {
    public final TypeAdapter<T> adapter;
    public final Gson gson;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(Object value) throws IOException {
        ResponseBody body = (ResponseBody) value;
        // charStream decodes with the charset named in the response, or UTF-8 if none is given.
        JsonReader jsonReader = this.gson.newJsonReader(body.charStream());
        try {
            return this.adapter.read(jsonReader);
        } finally {
            body.close();
        }
    }
}

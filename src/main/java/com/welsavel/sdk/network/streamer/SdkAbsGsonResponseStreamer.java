package com.welsavel.sdk.network.streamer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.welsavel.sdk.network.model.SdkResponse;
import com.welsavel.sdk.network.model.SdkResponseStreamer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

/**
 * Reads and writes T models encapsulated into JSON arrays using Gson.
 */
@Deprecated
public abstract class SdkAbsGsonResponseStreamer<T extends SdkResponse> implements SdkResponseStreamer<T> {
    private static final String TAG = SdkAbsGsonResponseStreamer.class.getSimpleName();

    /**
     * Either may be null; then nothing is read or written and the array wrapper is still written
     * out.
     */
    Gson gson;
    Type type;

    /**
     * Creates response operation instance for use with the supplied type information
     *
     * @param gson Gson instance
     * @param type T type information
     */
    public SdkAbsGsonResponseStreamer(Gson gson, Class<T> type) {
        this.gson = gson;
        this.type = type;
    }

    /**
     * Creates response operation instance for use with the supplied type information
     *
     * @param gson Gson instance
     * @param type T type information
     */
    public SdkAbsGsonResponseStreamer(Gson gson, TypeToken<T> type) {
        this.gson = gson;
        this.type = type.getType();
    }

    /** {@inheritDoc} */
    @Override
    public T readJsonStream(InputStream in) throws IOException {
        T t = null;

        // The stream is always decoded as UTF-8.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        if (this.gson != null && this.type != null) {
            // The payload must be a JSON array; a bare object throws IOException.
            reader.beginArray();
            while (reader.hasNext()) {
                // Each element replaces the previous one, so only the last one is returned. For
                // [a, b], b is returned; for [], null.
                t = this.gson.fromJson(reader, this.type);
            }
            reader.endArray();
            // Only closed on the success path; when gson or type is null, or a read throws, the
            // reader stays open.
            reader.close();
        }

        // The instanceof test also filters out null, so an empty array returns null without
        // calling the hook.
        if (t instanceof SdkResponse) {
            t.onInflationComplete();
        }
        return t;
    }

    /** {@inheritDoc} */
    @Override
    public void writeJsonStream(OutputStream out, T response) throws IOException {
        OutputStreamWriter outputWriter = new OutputStreamWriter(out, "UTF-8");
        JsonWriter jsonWriter = new JsonWriter(outputWriter);
        // The tab indent only changes layout; readers parse the output the same way.
        jsonWriter.setIndent("\t");
        jsonWriter.beginArray();

        if (this.gson != null && this.type != null) {
            // The response is wrapped as the single element of an array, matching what
            // readJsonStream expects.
            this.gson.toJson(response, this.type, jsonWriter);
        }
        jsonWriter.endArray();
        jsonWriter.flush();
        // Closing the JsonWriter also closes the underlying output stream.
        jsonWriter.close();
    }
}

package com.welsavel.sdk.network.streamer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.network.model.SdkResponse;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.ByteBufferListParser;
import com.koushikdutta.async.stream.ByteBufferListInputStream;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;

/**
 * Streaming implementation of Gson and Ion binary data processing
 * that's used to write T models encapsulated into JSON arrays and parse
 * them out of HTTP responses.
 * <p/>
 * This class extends {@link SdkAbsGsonResponseStreamer} to get the Gson and
 * streaming IO logic, and implements the {@link AsyncParser} interface
 * to be used with Ion calls that need T streaming logic.
 */
@Deprecated
public class SdkIonResponseStreamer<T extends SdkResponse> extends SdkAbsGsonResponseStreamer<T>
        implements AsyncParser<T> {
    private static final String TAG = SdkIonResponseStreamer.class.getSimpleName();

    /**
     * Creates response operation instance for use with the supplied type information
     *
     * @param gson Gson instance
     * @param type T type information
     */
    public SdkIonResponseStreamer(Gson gson, Class<T> type) {
        super(gson, type);
    }

    /**
     * Creates response operation instance for use with the supplied type information
     *
     * @param gson Gson instance
     * @param type T type information
     */
    public SdkIonResponseStreamer(Gson gson, TypeToken<T> type) {
        super(gson, type);
    }

    /** {@inheritDoc} */
    @Override
    public Future<T> parse(DataEmitter emitter) {
        // The whole body is buffered into a ByteBufferList before parsing starts, so nothing is
        // parsed incrementally.
        return new ByteBufferListParser().parse(emitter).then(new TransformFuture<T, ByteBufferList>() {
            @Override
            protected void transform(ByteBufferList result) throws Exception {
                this.readStream(result);
            }

            void readStream(ByteBufferList list) throws Exception {
                ByteBufferListInputStream byteBufStream = new ByteBufferListInputStream(list);
                T result;
                try {
                    // Read failures complete the future with the exception instead of throwing, so
                    // callers see the error through the future.
                    result = readJsonStream(byteBufStream);
                    setComplete(result);
                } catch (Exception e) {
                    WelsavelSdk.getLogger().d(TAG,
                            "Caught while trying to read JSON from input stream: " + e.getMessage(),
                            e);
                    setComplete(e);
                } finally {
                    // The buffer list is recycled on both success and failure, after parsing has
                    // read all it needs.
                    list.recycle();
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void write(DataSink sink, T t, CompletedCallback completed) {
        // Output is built in memory first, so the sink gets a single write of the full byte array.
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try {
            writeJsonStream(bais, t);
        } catch (Exception e) {
            WelsavelSdk.getLogger().d(TAG, "Caught while trying to write JSON out to stream: " + e.getMessage(), e);
        }
        Util.writeAll(sink, bais.toByteArray(), completed);
    }

    /** {@inheritDoc} */
    @Override
    public Type getType() {
        // For the TypeToken constructor this is the full generic type; for the Class constructor
        // it is the raw class.
        return this.type;
    }
}

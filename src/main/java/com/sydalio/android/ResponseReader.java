/*
 * Wraps android.util.JsonReader over a UTF-8 decoded stream and exposes only the calls the cache
 * parser makes. The reader is a forward cursor, so calls must follow the document's shape.
 */
package com.sydalio.android;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Streams the JSON answer of the translation server to TranslationCache.parseResponse.
 */
final class ResponseReader {

    private final JsonReader reader;

    ResponseReader(InputStream stream) throws IOException {
        reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
    }

    /**
     * Any token other than BEGIN_OBJECT ends an object, so a null token also calls endObject.
     */
    void expect(JsonToken token) throws IOException {
        if (token == JsonToken.BEGIN_OBJECT)
            reader.beginObject();
        else
            reader.endObject();
    }

    boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    String nextName() throws IOException {
        return reader.nextName();
    }

    int nextInt() throws IOException {
        return reader.nextInt();
    }

    String nextString() throws IOException {
        return reader.nextString();
    }

    boolean nextBoolean() throws IOException {
        return reader.nextBoolean();
    }

    void skipValue() throws IOException {
        reader.skipValue();
    }

    /**
     * Closing the JsonReader also closes the InputStreamReader and the stream beneath it.
     */
    void close() throws IOException {
        reader.close();
    }
}

package org.belsaria.pashanhu.topic.utils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request bodies read from a stream of known size, so a file behind a content uri is sent without
 * being copied first. Each write opens the stream anew, since OkHttp writes a body again when it
 * retries a request.
 */
public class StreamRequestBody {

    public interface Opener {
        InputStream open() throws IOException;
    }

    public static RequestBody create(final MediaType mediaType, final Opener opener, final long size) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return size;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(opener.open());
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }
}

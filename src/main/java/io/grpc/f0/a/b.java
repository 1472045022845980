package io.grpc.f0.a;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the message stream a: copies what is left of a buffered message.
 */
final class b {

    private b() {
    }

    /** Copies all of from into to; returns the number of bytes copied. */
    static long a(InputStream from, OutputStream to) throws IOException {
        return ByteStreams.copy(from, to);
    }
}

package io.grpc.protobuf.lite;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the message stream ProtoInputStream: copies what is left of a buffered message.
 */
final class ProtoLiteUtils {

    private ProtoLiteUtils() {
    }

    /** Copies all of from into to; returns the number of bytes copied. */
    static long copy(InputStream from, OutputStream to) throws IOException {
        return ByteStreams.copy(from, to);
    }
}

package com.jaldevel.drive.kernel.util.encode;

/** Bytes (e.g. a digest) as lower-case hex text. */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        return EncodeUtil.toHex(bytes);
    }
}

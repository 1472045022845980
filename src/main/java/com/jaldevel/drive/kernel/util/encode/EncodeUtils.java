package com.jaldevel.drive.kernel.util.encode;

/** The hex MD5 signing of {@link EncodeUtil} under the other name callers use. */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encode(String text) {
        return EncodeUtil.encode(text);
    }

    public static String hash(String text) {
        return EncodeUtil.hash(text);
    }
}

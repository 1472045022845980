package com.jaldevel.drive.kernel.util.encode;

/** Hex MD5 of text, as {@link EncodeUtil} computes it. */
public final class MD5Util {

    private MD5Util() {
    }

    public static String md5(String text) {
        return EncodeUtil.md5(text);
    }

    public static String encode(String text, boolean upperCase) {
        return EncodeUtil.encode(text, upperCase);
    }
}

package com.jaldevel.drive.kernel.util.encode;

import android.util.Base64;

/** A key sent as Base64 text, as bytes; null when the text is not Base64. */
public final class KeyDecoder {

    private KeyDecoder() {
    }

    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

package com.telravo.library;

import android.util.Base64;

/**
 * The encoding of the JSON files that P2P writes with encrypt set and reads back the same way:
 * {@link #decode} undoes {@link #encode}.
 */
final class DataCodec {

    private DataCodec() {
    }

    static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}

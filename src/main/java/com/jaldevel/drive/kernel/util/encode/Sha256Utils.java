package com.jaldevel.drive.kernel.util.encode;

/** Lower-case hex SHA-256. */
public final class Sha256Utils {

    private Sha256Utils() {
    }

    public static String sha256(byte[] data) {
        return EncodeUtil.toHex(EncodeUtil.digest("SHA-256").digest(data));
    }
}

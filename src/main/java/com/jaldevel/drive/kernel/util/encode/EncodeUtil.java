package com.jaldevel.drive.kernel.util.encode;

import android.util.Base64;

import com.jaldevel.drive.kernel.util.RFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 digests as hex text, used to sign requests and to check downloads. encode and hash are the
 * lower-case hex MD5 of the UTF-8 text.
 */
public final class EncodeUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EncodeUtil() {
    }

    static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static byte[] md5Bytes(String text) {
        return digest("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String text) {
        return encode(text, false);
    }

    /** The hex MD5 of the text, upper case when asked. */
    public static String encode(String text, boolean upperCase) {
        String hex = toHex(md5Bytes(text == null ? "" : text));
        return upperCase ? hex.toUpperCase(Locale.US) : hex;
    }

    public static String md5(String text) {
        return encode(text, false);
    }

    public static String md5(String text, boolean upperCase) {
        return encode(text, upperCase);
    }

    public static String hash(String text) {
        return encode(text, false);
    }

    /** Base64 of the text's UTF-8 bytes, with its "=" padding kept. */
    public static String encodeEndWithEqualSign(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The hex MD5 of the file's content; null when it cannot be read. */
    public static String getMd5(RFile file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = file.openInputStream(com.jaldevel.drive.kernel.BaseShellApplication.getInstance())) {
            if (in == null) {
                return null;
            }
            MessageDigest md5 = digest("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return toHex(md5.digest());
        } catch (IOException e) {
            return null;
        }
    }
}

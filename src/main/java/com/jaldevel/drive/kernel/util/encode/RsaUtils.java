package com.jaldevel.drive.kernel.util.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key given as Base64 X.509 text (PEM without its header lines): encrypting
 * (PKCS#1 padding, Base64 result) and checking a Base64 SHA256withRSA signature.
 */
public final class RsaUtils {

    private RsaUtils() {
    }

    private static PublicKey publicKey(String base64Key) throws GeneralSecurityException {
        byte[] der = Base64.decode(base64Key.replaceAll("\\s", ""), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** The Base64 ciphertext; "" when the key is unusable. */
    public static String encryptByPublicKey(String content, String base64Key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(base64Key));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /** True only when the signature is valid for the content under the key. */
    public static boolean verify(String content, String base64Signature, String base64Key) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey(base64Key));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}

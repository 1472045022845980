package com.jaldevel.drive.db;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signed-in user as the database layer sees it. The login callback saves the access token
 * (nduss), the secret key (bduss), the account type and the expiry time; logging out saves empty
 * strings. The per-user databases and content uris are keyed by the secret key.
 */
public final class UserSession {

    /** When set, the download provider delays the scheduler refresh after a task finishes. */
    public static volatile boolean delayNotify;

    private static volatile String nduss = "";
    private static volatile String bduss = "";
    private static volatile String accountType = "";
    private static volatile String expireTime = "";

    private UserSession() {
    }

    public static synchronized void saveSession(String accessToken, String secretKey, String type, String expire) {
        nduss = accessToken == null ? "" : accessToken;
        bduss = secretKey == null ? "" : secretKey;
        accountType = type == null ? "" : type;
        expireTime = expire == null ? "" : expire;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(bduss) && !TextUtils.isEmpty(nduss);
    }

    public static String getNduss() {
        return nduss;
    }

    public static String getBduss() {
        return bduss;
    }

    /** The name that the cloud-file uris carry for the current user. */
    public static String getNdusName() {
        return bduss;
    }

    public static String getUid() {
        return bduss;
    }

    public static String getCurrentUid() {
        return getUid();
    }

    public static String getUserId() {
        return getUid();
    }

    public static String getCurrentUserId() {
        return getUid();
    }

    /**
     * The file-name prefix of the current user's databases: a digest of the secret key, so that
     * the key itself never appears in a file name. Empty when nobody is signed in.
     */
    public static String getDatabasePrefix() {
        return databasePrefixOf(bduss);
    }

    /** The database file-name prefix of the user with this secret key. */
    static String databasePrefixOf(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.append('_').toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode()) + "_";
        }
    }
}

package com.jaldevel.drive.base.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

/**
 * Builds the Cookie that requests of one account carry beyond "ndus=": the PANPSC, STOKEN,
 * safe-box token and ndut_fmt cookies. Each step appends one "name=value" with "; " when there is
 * content already, and leaves the cookie as it is when its value is empty or there is no account.
 */
public class StokenManager {

    /** The STOKEN value that the app's web pages also carry (see CookieSyncer). */
    private static final String STOKEN = "jaldevel";

    private final String sessionKey;

    public StokenManager(String sessionKey) {
        this(sessionKey, true);
    }

    public StokenManager(String sessionKey, boolean newKey) {
        this.sessionKey = sessionKey;
    }

    private boolean hasSession() {
        return !TextUtils.isEmpty(sessionKey);
    }

    private static String append(@NonNull String cookies, @NonNull String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return cookies;
        }
        return cookies + (TextUtils.isEmpty(cookies) ? "" : "; ") + name + "=" + value;
    }

    private static String config(String key) {
        return ConfigManager3.getInstance().getString(key);
    }

    /** The account's STOKEN, or {@code defaultValue} without an account. */
    public String getToken(String defaultValue) {
        return hasSession() ? STOKEN : defaultValue;
    }

    public String addPanPsc(@NonNull String cookies) {
        return append(cookies, "PANPSC", config("PANPSC_KEY"));
    }

    public String addSToken(@NonNull String cookies) {
        return hasSession() ? append(cookies, "STOKEN", STOKEN) : cookies;
    }

    public String addSafeBoxPwdToken(@NonNull String cookies) {
        return hasSession() ? append(cookies, "safebox_token", config("key_safe_box_token")) : cookies;
    }

    public String addPanNdutFmt(@NonNull String cookies) {
        return append(cookies, "ndut_fmt", config("ndut_fmt"));
    }

    public String prepare(@NonNull String cookies) {
        return addPanPsc(cookies);
    }

    public String transform(@NonNull String cookies) {
        return addSToken(cookies);
    }

    public String finish(@NonNull String cookies) {
        return addPanNdutFmt(cookies);
    }

    public String addStoken(@NonNull String cookies) {
        return addSToken(cookies);
    }

    public String addExtraCookies(@NonNull String cookies) {
        return addPanPsc(cookies);
    }

    public String buildCookie(@NonNull String cookies) {
        return addPanNdutFmt(cookies);
    }

    public String appendToken(@NonNull String cookies) {
        return addPanPsc(cookies);
    }

    public String signCookie(@NonNull String cookies) {
        return addPanNdutFmt(cookies);
    }
}

package com.torsavio.united.international.ads.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torsavio.united.international.ads.init.ADInitParams;
import com.torsavio.united.international.ads.init.AdSdkInitializer;

/**
 * Builds Cookie header strings by appending name=value pairs, adding the "; " separator only when
 * content already exists.
 */
class CookieHelper {

    private final String sessionKey;

    /**
     * constructor.
     *
     * @param sessionKey key that used to determine session.
     */
    protected CookieHelper(String sessionKey) {
        this(sessionKey, true);
    }

    protected CookieHelper(@NonNull String sessionKey, boolean newKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Check whether is the same session.
     *
     * @return true for the same session.
     */
    private boolean isSessionValid() {
        ADInitParams param = AdSdkInitializer.getParams();

        String nduss;
        if (param != null && param.getNduss() != null) {
            nduss = param.getNduss().invoke();
        } else {
            nduss = "";
        }
        // An empty sessionKey never counts as valid, so an empty current nduss can never match
        // either.
        return !TextUtils.isEmpty(sessionKey) && sessionKey.equals(nduss);
    }

    /**
     * Append ndut_fmt cookie to the current content.
     *
     * @param cookies original cookies.
     * @param dutFmt ndut_fmt
     * @return the new cookie.
     */
    protected String appendNdutFormat(@NonNull String cookies, String dutFmt) {
        // A null or empty dutFmt leaves cookies unchanged; ("a=1", "x") gives "a=1; ndut_fmt=x"
        // and ("", "x") gives "ndut_fmt=x".
        return TextUtils.isEmpty(dutFmt) ?
                cookies :
                cookies + (TextUtils.isEmpty(cookies) ? "" : "; ") + "ndut_fmt=" + dutFmt;
    }

    /**
     * Append PANPSC cookie to the current content.
     *
     * @param cookies original cookies.
     * @param panpsc PANPSC
     * @return the new cookie.
     */
    protected String appendPanpsc(@NonNull String cookies, String panpsc) {
        // Same rule as appendNdutFormat: nothing is added for a null or empty panpsc.
        return TextUtils.isEmpty(panpsc) ?
                cookies :
                cookies + (TextUtils.isEmpty(cookies) ? "" : "; ") + "PANPSC=" + panpsc;
    }

    /**
     * Append stoken cookie to the current content.
     *
     * @param cookies original cookies.
     * @return the new cookie.
     */
    protected String appendStoken(@NonNull String cookies) {
        // Do nothing if it's a different session.
        if (!isSessionValid()) {
            return cookies;
        }

        ADInitParams initParams = AdSdkInitializer.getParams();
        if (initParams == null) {
            return cookies;
        }
        String stoken = initParams.getStoken();

        // Check for the second time if stoken is currently unavailable.
        if (TextUtils.isEmpty(stoken)) {
            // The session is checked again before rereading stoken, so a session change since the
            // first check still returns the unchanged cookies.
            if (!isSessionValid()) {
                return cookies;
            }

            if (TextUtils.isEmpty(stoken = initParams.getStoken())) {
                return cookies;
            }
        }

        return cookies + (TextUtils.isEmpty(cookies) ? "" : "; ") + "STOKEN=" + stoken;
    }

}

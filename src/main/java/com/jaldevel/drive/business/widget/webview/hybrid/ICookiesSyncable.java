/*
 * Declares one operation that synchronizes cookies for a given URL string.
 */
package com.jaldevel.drive.business.widget.webview.hybrid;

/**
 * 同步Cookie
 */

public interface ICookiesSyncable {
    void syncCookies(String url);
}

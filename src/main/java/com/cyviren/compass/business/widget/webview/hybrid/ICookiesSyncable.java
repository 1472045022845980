/*
 * Prepares web view cookies for the given url before a page loads.
 */
package com.cyviren.compass.business.widget.webview.hybrid;

public interface ICookiesSyncable {
    void syncCookies(String url);
}

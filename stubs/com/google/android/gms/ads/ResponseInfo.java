/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's failure callback.
 */
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(AdapterResponseInfo loadedAdapterResponseInfo) {
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    /** Null when no ad network answered with an ad. */
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }
}

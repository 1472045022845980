/*
 * Stand-in for the callback type of Xiaomi's app-store install-referrer library
 * (com.miui.referrer.api), which no registry serves. The AppsFlyer SDK implements this callback in a
 * class that the desktop JVM's verifier must load while the app starts; Android's verifier doesn't.
 * The library's client class stays absent, so the SDK finds no Xiaomi referrer service and skips it,
 * as on a device without that store.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

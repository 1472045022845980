/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's failure callback.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The answer of every load of this stand-in. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Delivers the failure later on the main thread, as a network answer would come. */
    public static void postNoFill(final java.util.function.Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(noFill()));
    }
}

/*
 * Stand-in for the Pangle ads SDK, which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    static final int ERROR_CODE_NO_FILL = 20001;

    TTAdManager() {
    }

    /** The loader answers every request with "no fill" on the main thread. */
    public TTAdNative createAdNative(Context context) {
        return (slot, listener, timeoutMillis) -> new Handler(Looper.getMainLooper())
                .post(() -> listener.onError(ERROR_CODE_NO_FILL, "no fill"));
    }
}

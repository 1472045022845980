package aft.log;

import android.content.Context;
import android.util.Log;

/** Logs the outcome of each event upload. */
public final class UploadLogger {
    private static final String TAG = "AftUpload";

    private UploadLogger() {
    }

    public static void log(Context context, boolean success, Exception exception, String reason, long durationMs) {
        String msg = "upload " + (success ? "succeeded" : "failed") + " reason=" + reason + " duration=" + durationMs + "ms";
        if (success) {
            Log.d(TAG, msg);
        } else {
            Log.w(TAG, msg, exception);
        }
    }
}

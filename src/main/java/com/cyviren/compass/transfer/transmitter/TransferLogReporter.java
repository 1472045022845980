package com.cyviren.compass.transfer.transmitter;

import android.util.Log;

import com.cyviren.compass.log.ILogGenerator;
import com.cyviren.compass.log.transfer.TransferLog;

/** Writes a transfer log line made by its generator, then lets the generator clear the log. */
public final class TransferLogReporter {
    private static final String TAG = "TransferLog";

    private TransferLogReporter() {
    }

    @SuppressWarnings("unchecked")
    public static void report(ILogGenerator generator, TransferLog log) {
        if (generator == null || log == null) {
            return;
        }
        String line = generator.generate(log);
        if (line != null) {
            Log.i(TAG, line);
        }
        generator.clear(log);
    }
}

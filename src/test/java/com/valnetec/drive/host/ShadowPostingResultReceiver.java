package com.valnetec.drive.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's ResultReceiver.send as on a device: a receiver made with a Handler gets the result
 * on that handler's thread (Robolectric's calls it on the sender's thread, so a job's background
 * thread would run the screen's callback).
 */
@Implements(ResultReceiver.class)
public class ShadowPostingResultReceiver extends ShadowResultReceiver {

    @RealObject
    private ResultReceiver real;

    @Implementation
    @Override
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        if (handler == null || handler.getLooper().isCurrentThread()) {
            super.send(resultCode, resultData);
            return;
        }
        handler.post(() -> ShadowPostingResultReceiver.super.send(resultCode, resultData));
    }
}

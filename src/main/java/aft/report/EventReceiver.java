/*
 * Broadcast receiver tied to one EventReporter. onReceive hands the context and intent to
 * JniLib1691025539.cV and passes any Throwable from that call to GaeaExceptionCatcher.handler.
 */
package aft.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fort.andJni.JniLib1691025539;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

@SuppressWarnings("unused")
class EventReceiver extends BroadcastReceiver {

    final EventReporter reporter;

    EventReceiver(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JniLib1691025539.cV(this, context, intent, 1615);
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }
}

/*
 * Builds Event objects of type Custom, serializing creation on the class monitor. Building an
 * instance of the factory itself is handed to JniLib1691025539.
 */
package aft.event;

import android.util.Pair;

import com.fort.andJni.JniLib1691025539;

import java.util.List;

public class EventFactory {
    private static Lock2 lock = new Lock2();

    public EventFactory() {
        JniLib1691025539.cV(this, 1604);
    }

    public static Event createEvent(String page, String action, long bucket,
                                    List<Pair<String, String>> params) {
        // Each call returns a new Event of type Custom, whatever the page or action.
        synchronized (EventFactory.class) {
            return new Event(Event.Type.Custom, page, action, bucket, params);
        }
    }

    private static class Lock2 {
    }
}

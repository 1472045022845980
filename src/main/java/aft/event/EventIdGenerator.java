/*
 * Hands out increasing event ids from one static counter. init must seed the counter from the
 * session, IdStore or a UTC clock reading before next is called.
 */
package aft.event;

import aft.config.DebugConfig;
import aft.session.AppSession;
import aft.session.IdStore;
import aft.util.Preconditions;

import com.fort.andJni.JniLib1691025539;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class EventIdGenerator {
    private static long nextId = -1;

    public EventIdGenerator() {
        JniLib1691025539.cV(this, 1613);
    }

    /**
     * In debug builds, a counter still at its initial -1 fails the state check. Other builds skip
     * the check, so calling this before init returns -1.
     */
    public static long next() {
        if (DebugConfig.isDebug()) {
            Preconditions.checkState(nextId >= 0);
        }
        synchronized (EventIdGenerator.class) {
            return nextId++;
        }
    }

    public static void init(AppSession session) {
        synchronized (EventIdGenerator.class) {
            long lastId = session.getLastId();
            // Zero means no stored id. The fallback order is the session value, then IdStore.load,
            // then the clock.
            if (lastId == 0) {
                lastId = IdStore.load();
                if (lastId == 0) {
                    lastId = timeBasedId();
                }
            }
            nextId = lastId + 1;
        }
    }

    private static long timeBasedId() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        // Builds 19 digits: a leading 1, the last digit of the year, then month, day, hour, minute
        // and second (two digits each), then seven zeros. Calendar.MONTH is zero-based, so January
        // is 00.
        String id = String.format(Locale.US, "1%01d%02d%02d%02d%02d%02d0000000",
                cal.get(Calendar.YEAR) % 10,
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            // The fallback keeps the same 19-digit shape: a 1 followed by eighteen zeros.
            return 1000000000000000000L;
        }
    }

    public static void save(AppSession session) {
        JniLib1691025539.cV(session, 1614);
    }
}

package aft.session;

import aft.util.AppContextHolder;
import aft.util.Prefs;

/** The app's event session: the last event id it stored (0: none). */
public final class AppSession {
    private static final String KEY_LAST_ID = "aft_session_last_event_id";
    private static final AppSession INSTANCE = new AppSession();

    private AppSession() {
    }

    public static AppSession get() {
        return INSTANCE;
    }

    public long getLastId() {
        return Prefs.getLong(AppContextHolder.getContext(), KEY_LAST_ID, 0L);
    }
}

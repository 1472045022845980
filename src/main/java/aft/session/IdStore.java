package aft.session;

import aft.util.AppContextHolder;
import aft.util.Prefs;

/** The event id kept apart from the session (0: none). */
public final class IdStore {
    private static final String KEY_ID = "aft_id_store_event_id";

    private IdStore() {
    }

    public static long load() {
        return Prefs.getLong(AppContextHolder.getContext(), KEY_ID, 0L);
    }
}

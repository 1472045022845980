package aft.event;

/** Hears a change that ChangeListenerManager passes on under a key. */
public interface ChangedListener {
    void onListenerChange(String key, Object value);
}

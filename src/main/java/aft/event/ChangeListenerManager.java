package aft.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import aft.utils.AppContextHolder;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes changes on to the listeners registered under their key. Changes of the device's
 * connectivity come under {@link #KEY_CONNECTIVITY} (value: whether a network is available): the
 * manager watches the network from the first listener of that key on.
 */
public final class ChangeListenerManager {

    public static final String KEY_CONNECTIVITY = "connectivity_change";

    private static volatile ChangeListenerManager instance;

    private final ConcurrentHashMap<String, List<ChangedListener>> listeners = new ConcurrentHashMap<>();
    private boolean watchingNetwork;

    private ChangeListenerManager() {
    }

    public static ChangeListenerManager getInstance() {
        if (instance == null) {
            synchronized (ChangeListenerManager.class) {
                if (instance == null) {
                    instance = new ChangeListenerManager();
                }
            }
        }
        return instance;
    }

    public void addListener(String key, ChangedListener listener) {
        if (key == null || listener == null) {
            return;
        }
        List<ChangedListener> list = listeners.get(key);
        if (list == null) {
            listeners.putIfAbsent(key, new CopyOnWriteArrayList<ChangedListener>());
            list = listeners.get(key);
        }
        ((CopyOnWriteArrayList<ChangedListener>) list).addIfAbsent(listener);
        if (KEY_CONNECTIVITY.equals(key)) {
            watchNetwork();
        }
    }

    public void removeListener(String key, ChangedListener listener) {
        List<ChangedListener> list = key == null ? null : listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Hands value to every listener of key. */
    public void notifyChange(String key, Object value) {
        List<ChangedListener> list = key == null ? null : listeners.get(key);
        if (list == null) {
            return;
        }
        for (ChangedListener listener : list) {
            listener.onListenerChange(key, value);
        }
    }

    private synchronized void watchNetwork() {
        if (watchingNetwork) {
            return;
        }
        Context context = AppContextHolder.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            private final Set<Network> available =
                    Collections.newSetFromMap(new ConcurrentHashMap<Network, Boolean>());

            @Override
            public void onAvailable(Network network) {
                available.add(network);
                notifyChange(KEY_CONNECTIVITY, true);
            }

            @Override
            public void onLost(Network network) {
                available.remove(network);
                notifyChange(KEY_CONNECTIVITY, !available.isEmpty());
            }
        });
        watchingNetwork = true;
    }
}

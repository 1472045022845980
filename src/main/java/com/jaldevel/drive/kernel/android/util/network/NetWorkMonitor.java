package com.jaldevel.drive.kernel.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells its listener, on the main thread, each time the connection changes: connected or not, and
 * whether on Wi-Fi. Listening starts when it is made and ends with {@link #unregister}.
 */
public class NetWorkMonitor {

    /** Listeners implement the callbacks they need; the others do nothing. */
    public interface NetWorkChangeListener {

        default void onNetworkChanged(boolean connected, boolean isWifi) {
        }

        default void onNetworkStateChanged(boolean connected, boolean isWifi) {
        }

        default void onNetworkChange(boolean connected, boolean isWifi) {
        }

        default void onNetworkAvailable() {
        }

        default void onNetworkLost() {
        }

        default void onNetworkUnavailable() {
        }
    }

    private final NetWorkChangeListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback callback;
    private int lastState = -1;
    /** How long a change waits before it is told, in milliseconds. */
    private final long delayMillis;

    public NetWorkMonitor(NetWorkChangeListener listener, Context context) {
        this(listener, 0L, context);
    }

    public NetWorkMonitor(NetWorkChangeListener listener, long delayMillis, Context context) {
        this.listener = listener;
        this.delayMillis = Math.max(0L, delayMillis);
        register(context);
    }

    public NetWorkMonitor(NetWorkChangeListener listener) {
        this(listener, com.jaldevel.drive.kernel.BaseShellApplication.getInstance());
    }

    private synchronized void register(Context context) {
        if (context == null || callback != null) {
            return;
        }
        final Context app = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        lastState = NetworkUtils.getNetworkState(app);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                main.postDelayed(() -> dispatch(NetworkUtils.getNetworkState(app)), delayMillis);
            }

            @Override
            public void onLost(Network network) {
                main.postDelayed(() -> dispatch(NetworkUtils.getNetworkState(app)), delayMillis);
            }
        };
        cm.registerDefaultNetworkCallback(callback);
    }

    /** Tells the listener about a new state; the same state twice is told once. */
    void dispatch(int state) {
        if (state == lastState) {
            return;
        }
        lastState = state;
        NetworkUtils.setNetworkState(state);
        boolean connected = state != NetworkUtils.STATE_NONE;
        boolean wifi = state == NetworkUtils.STATE_WIFI;
        listener.onNetworkChanged(connected, wifi);
        listener.onNetworkChange(connected, wifi);
        listener.onNetworkStateChanged(connected, wifi);
        if (connected) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkLost();
            listener.onNetworkUnavailable();
        }
    }

    public synchronized void unregister(Context context) {
        if (callback == null || context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                cm.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
        }
        callback = null;
        main.removeCallbacksAndMessages(null);
    }

    public void stop(Context context) {
        unregister(context);
    }
}

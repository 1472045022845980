package aft.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Pair;

public final class NetworkStatus {
    private NetworkStatus() {
    }

    /**
     * first: connected over wifi or ethernet; second: connected over any other transport. Both
     * are false without a context or a connection.
     */
    public static Pair<Boolean, Boolean> getNetworkState(Context context) {
        boolean wifi = false;
        boolean other = false;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                wifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                other = !wifi;
            }
        }
        return new Pair<>(wifi, other);
    }
}

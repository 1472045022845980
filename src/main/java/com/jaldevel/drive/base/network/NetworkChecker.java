package com.jaldevel.drive.base.network;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jaldevel.drive.R;

/**
 * Checks the connection for one screen or job; {@link #checkNetwork()} also tells the user when
 * there is none.
 */
public class NetworkChecker {

    /** Settings key: whether the network error has already been shown. */
    public static final String NETWORK_ERROR_KEY = "network_error_key";

    /** Settings key: whether the network error dialog is still to be shown. */
    public static final String KEY_SHOW_NETWORK_ERROR_DIALOG = "key_show_network_error_dialog";

    /** Settings key: whether transfers may run off Wi-Fi. */
    public static final String OFFLOAD_ENABLE_KEY = "offload_enable_key";

    private final Context context;

    public NetworkChecker(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public boolean isAvailable() {
        return isNetworkAvailable();
    }

    public boolean isConnected() {
        return NetworkUtils.isConnected(context);
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isConnectedToAnyNetwork(context);
    }

    /** Whether the network is available; shows a toast when it isn't. */
    public boolean checkNetwork() {
        if (isNetworkAvailable()) {
            return true;
        }
        Toast.makeText(context, R.string.network_checker_no_network, Toast.LENGTH_SHORT).show();
        return false;
    }
}

package aft.network;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Pair;

/** The device's network state for the SDK's pages, and the way to its settings. */
public final class NetworkStatus {

    private NetworkStatus() {
    }

    /** Connected over any transport, as aft.util.NetworkStatus sees it. */
    public static boolean isNetworkAvailable(Context context) {
        Pair<Boolean, Boolean> state = aft.util.NetworkStatus.getNetworkState(context);
        return state.first || state.second;
    }

    /** Opens the system's network settings. */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

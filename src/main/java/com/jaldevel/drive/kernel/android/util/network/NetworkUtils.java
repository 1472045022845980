package com.jaldevel.drive.kernel.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The device's connection as the system reports it, plus the last state that the app's network
 * monitor recorded (see {@link #setNetworkState(int)}).
 */
public final class NetworkUtils {

    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_MOBILE = 2;

    private static volatile int lastState = STATE_NONE;
    private static volatile boolean lastWifi;
    private static volatile boolean listening;

    private NetworkUtils() {
    }

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /** STATE_NONE, STATE_WIFI or STATE_MOBILE (any other transport that reaches the internet). */
    public static int getNetworkState(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return STATE_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return STATE_WIFI;
        }
        return STATE_MOBILE;
    }

    public static void setNetworkState(int state) {
        lastState = state;
        lastWifi = state == STATE_WIFI;
    }

    public static void updateWifiState(boolean isWifi) {
        lastWifi = isWifi;
    }

    /** The last state recorded by setNetworkState / the change listener. */
    public static int getLastNetworkState() {
        return lastState;
    }

    public static boolean isLastWifi() {
        return lastWifi;
    }

    /** Keeps the recorded state current from now on; later calls do nothing. */
    public static synchronized void registerNetworkChangeListener(Context context) {
        if (listening || context == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        setNetworkState(getNetworkState(app));
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                setNetworkState(getNetworkState(app));
            }

            @Override
            public void onLost(Network network) {
                setNetworkState(getNetworkState(app));
            }
        });
        listening = true;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkState(context) != STATE_NONE;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnectedToAnyNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkState(context) == STATE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isWifiAvailable(Context context) {
        return isWifi(context);
    }

    public static boolean isNetworkAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    /** "none", "wifi", or the mobile generation ("2g", "3g", "4g", "5g"; "mobile" if unknown). */
    public static String getNetworkType(Context context) {
        int state = getNetworkState(context);
        if (state == STATE_NONE) {
            return "none";
        }
        if (state == STATE_WIFI) {
            return "wifi";
        }
        return mobileGeneration(context);
    }

    public static String getNetWorkType(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkTypeName(Context context) {
        return getNetworkType(context);
    }

    private static String mobileGeneration(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type;
        try {
            type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
        } catch (SecurityException e) {
            return "mobile";
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}

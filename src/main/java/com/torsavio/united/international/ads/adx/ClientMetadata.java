package com.torsavio.united.international.ads.adx;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device fields of an ad request (OpenRTB "device" object), read from the system at call
 * time. The advertising id and its limit-tracking flag need a background thread; they are read
 * once off the main thread and kept.
 */
public class ClientMetadata {

    private volatile AdvertisingIdClient.Info adInfo;
    private volatile String userAgent;

    private Context context() {
        return AdxManager.INSTANCE.getAppContext();
    }

    private AdvertisingIdClient.Info adInfo() {
        if (adInfo == null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context());
            } catch (Exception e) {
                // Without Google Play services there is no advertising id.
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /** 1 when the user limited ad tracking, else 0. */
    public int getLimitAdTracking() {
        AdvertisingIdClient.Info info = adInfo();
        return info != null && info.isLimitAdTrackingEnabled() ? 1 : 0;
    }

    /** "Do not track" has no Android setting; the limit-tracking choice stands for it. */
    public int getDoNotTrack() {
        return getLimitAdTracking();
    }

    /** OpenRTB device type: 5 tablet, 4 phone. */
    public int getDeviceType() {
        Configuration configuration = context().getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600 ? 5 : 4;
    }

    public String getMake() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOs() {
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getHardwareVersion() {
        return Build.HARDWARE;
    }

    public double getPixelRatio() {
        return context().getResources().getDisplayMetrics().density;
    }

    /** OpenRTB connection type: 1 ethernet, 2 wifi, 3 cellular, 0 unknown or none. */
    public int getConnectionType() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager == null ? null
                    : manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return 0;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return 1;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 2;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 3;
            }
        } catch (RuntimeException e) {
            // Without the network-state permission the type stays unknown.
            e.printStackTrace();
        }
        return 0;
    }

    /** The advertising id, empty when it can't be read or tracking is limited. */
    public String getIfa() {
        AdvertisingIdClient.Info info = adInfo();
        if (info == null || info.isLimitAdTrackingEnabled() || info.getId() == null) {
            return "";
        }
        return info.getId();
    }

    /** The WebView user agent, or the system http agent when no WebView is available. */
    public String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context());
            } catch (RuntimeException e) {
                String agent = System.getProperty("http.agent");
                return agent == null ? "" : agent;
            }
        }
        return userAgent;
    }
}

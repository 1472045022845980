/*
 * Network helpers built on ConnectivityManager, WifiManager, NetworkInterface and Settings. They
 * cover local IP and gateway lookup, a cached MAC address, connection-type checks, reading and
 * toggling mobile data through ConnectivityManager methods reached by reflection, and domain-to-IP
 * resolution. The only shared state is the static MAC cache, which getMacAddress fills and then
 * reuses. getWiFiLocalIP relies on isConnectedToLocalNetwork and isConnectedUsingWifi for its
 * fallback, and intToIp serves both that fallback and getGatewayIP.
 */
package com.jaldevel.drive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.NoProguard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class NetworkUtil implements NoProguard {

    public static final String DEFALUT_IP = "192.168.43.1";

    /**
     * The all-zero address, which isIpLegal rejects just like an empty string.
     */
    public static final String EMPTY_IP = "0.0.0.0";

    private static final String TAG = "NetworkUtil";

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NetworkUtil instance;

    /**
     * Process-wide cache; while it is non-empty, getMacAddress returns it without touching
     * WifiManager.
     */
    private static String sWifiMacAddress;

    private NetworkUtil() {

    }

    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                // The second check inside the lock means two threads that both passed the first
                // check still create only one instance.
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    public static boolean isIpLegal(String ip) {
        return !TextUtils.isEmpty(ip) && !EMPTY_IP.equals(ip);
    }

    /**
     * 先遍历无线/有线网卡取IP，取不到时若已连接WIFI，再通过WifiManager获取
     */
    public final String getWiFiLocalIP() {
        try {
            final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                final NetworkInterface intf = en.nextElement();
                // Matching is by substring, so wlan0 and eth0 qualify, as does any name that
                // merely contains "ap".
                if (intf.getName().contains("wlan") || intf.getName().contains("ap") || intf.getName().contains("wl")
                        || intf.getName().contains("eth") || intf.getName().contains("mlan")) {
                    final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        final InetAddress inetAddress = enumIpAddr.nextElement();
                        // Skips loopback and link-local addresses (127.x, 169.254.x, fe80::) and
                        // returns the first remaining one, which may be IPv4 or IPv6 depending on
                        // enumeration order.
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while enumerating interfaces is logged and falls through to the
            // WifiManager path below.
            DebugLog.e(TAG, "获取ip异常！");
        }

        // The fallback runs only when the active network is Wi-Fi or Ethernet, and Ethernet still
        // ends in null because the next check requires Wi-Fi.
        if (!isConnectedToLocalNetwork(BaseShellApplication.getContext())) {
            return null;
        }
        // If we are connected to a WiFi access point, we can map the
        // address to an IP address.
        if (isConnectedUsingWifi(BaseShellApplication.getContext())) {
            WifiManager wm = (WifiManager) BaseShellApplication.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            int ipAddress = wm.getConnectionInfo().getIpAddress();
            if (ipAddress == 0) {
                return null;
            }
            return intToIp(ipAddress);
        }
        return null;
    }

    /**
     * Reads the lowest byte first: 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF keeps each
     * octet within 0–255 even when the sign bit is set.
     */
    private String intToIp(int ip) {
        return (ip & 0XFF) + "." + ((ip >> 8) & 0XFF) + "." + ((ip >> 16) & 0XFF) + "."
                + ((ip >> 24) & 0XFF);

    }

    /**
     * 获取设备的MAC地址。 因Wifi未打开的情况下无法获取MAC，所以在取MAC之前先打开Wifi，获取到MAC后再恢复原来的状态
     */
    public final String getMacAddress() {
        // WifiManager is queried only while the cache is empty.
        if (TextUtils.isEmpty(sWifiMacAddress)) {
            WifiManager wifiManager = (WifiManager) BaseShellApplication.getContext()
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabledOriginal = wifiManager.isWifiEnabled();
            if (!wifiEnabledOriginal) {
                try {
                    // Enabling Wi-Fi may be refused; in that case the read below still runs
                    // against the current state.
                    wifiManager.setWifiEnabled(true);
                } catch (SecurityException e) {
                    // 部分设备会抛出SecurityException，忽略
                }
            }

            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                sWifiMacAddress = wifiInfo.getMacAddress();
            } finally {
                try {
                    // Runs in finally, so the original Wi-Fi state is requested back even if
                    // reading the connection info throws.
                    wifiManager.setWifiEnabled(wifiEnabledOriginal);
                } catch (SecurityException e) {
                    // 部分设备会抛出SecurityException，忽略
                }
            }
        }

        if (TextUtils.isEmpty(sWifiMacAddress)) {
            // Once a non-empty default is stored, later calls return it from the cache and skip
            // the Wi-Fi read.
            sWifiMacAddress = AppConstants.DEFAULT_MAC_ADDRESS;
        }
        return sWifiMacAddress;
    }

    /**
     * 获取网关地址
     *
     * @param context 进程上下文
     */
    public String getGatewayIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * Check if there is any connectivity to a local (wifi or ethernet) network
     */
    public boolean isConnectedToLocalNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // A connected mobile network returns false here; only Wi-Fi or Ethernet count.
            return (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    || (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
        }
        return false;
    }

    public boolean isConnectedToAnyNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // True for any connected type, mobile included.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Check if there is any connectivity to a Wifi network.
     */
    public boolean isConnectedUsingWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // Requires an exact type match, like the type test in isConnectedToLocalNetwork.
        return !(netInfo == null || !netInfo.isConnected()) &&
                netInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    /**
     * 设置移动网络开启状态
     */
    public void toggleMobileData(Context context, boolean bl) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // The mobile-data methods are looked up by name; where they are absent,
            // NoSuchMethodException is logged and nothing changes.
            Method getMobileDataEnabledMethod = ConnectivityManager.class
                    .getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);

            Boolean isOpen = (Boolean) getMobileDataEnabledMethod
                    .invoke(connectivityManager);

            // 获取setMobileDataEnabled方法
            Method setMobileDataEnabledMethod = ConnectivityManager.class
                    .getDeclaredMethod("setMobileDataEnabled",
                            boolean.class);

            setMobileDataEnabledMethod.setAccessible(true);

            // The setter is invoked only when the requested state differs from the current one, so
            // asking for the current state is a no-op.
            if (bl) {
                if (!isOpen) {
                    // true为打开，false为关闭
                    setMobileDataEnabledMethod.invoke(connectivityManager, bl);
                }
            } else {
                if (isOpen) {
                    // true为打开，false为关闭
                    setMobileDataEnabledMethod.invoke(connectivityManager, bl);
                }
            }

        } catch (NoSuchMethodException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (SecurityException e) {
            // 部分设备会抛出SecurityException，忽略
        }
    }

    /**
     * True for any active mobile-type network, whatever its subtype and whether or not it is
     * connected, so a 2G link also passes.
     */
    public boolean is3G(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        return (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE));
    }

    public boolean is2G(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // Tests only the subtype (EDGE, GPRS, CDMA), not the network type or connection state.
        return (netInfo != null && (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
                netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
                netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA));

    }

    /**
     * 检查移动网络是否开启
     */
    public boolean isMobileDataEnable(Context context) {
        // Stays false when the reflective call fails for any of the caught reasons.
        boolean isMobileDataEnable = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");

            method.setAccessible(true);
            isMobileDataEnable = (Boolean) method.invoke(cm);
        } catch (NoSuchMethodException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            DebugLog.e(TAG, e.getMessage(), e);
        }

        return isMobileDataEnable;
    }

    /**
     * 检查移动网络是否开启
     */
    public boolean isOpenMobileData(Context ctx) {
        int isMobileDataEnable = 0;
        try {

            // A missing "mobile_data" setting is logged and leaves 0, so only a stored value of
            // exactly 1 gives true.
            isMobileDataEnable = Settings.Secure.getInt(ctx.getContentResolver(),
                    "mobile_data");
            DebugLog.d(TAG, "MOBILE DATA=" + isMobileDataEnable);

        } catch (Settings.SettingNotFoundException e) {
            DebugLog.e(TAG, "", e);
        }
        return isMobileDataEnable == 1;
    }


    /**
     * 获取domian的ip地址
     */
    public String getInetAddress(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        try {
            URL url = new URL(domain);
            String host = url.getHost();
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            // May block while a DNS lookup runs.
            InetAddress ipAddress = InetAddress.getByName(host);
            if (ipAddress == null) {
                return null;
            }
            return ipAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Failures return "" while empty input or an empty host returns null, so callers can
            // tell the two cases apart.
            return "";
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }
}

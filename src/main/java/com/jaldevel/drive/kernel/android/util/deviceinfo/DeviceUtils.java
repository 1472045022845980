/*
 * Static device queries: the DCIM directory name, the first non-loopback IP address, heap figures
 * from the Java runtime, and whether the app may post notifications. The notification check
 * chooses a reflective probe by API level: the notification service on 26 and later, app ops on 19
 * to 25. It reports false on any reflection failure and on older releases.
 */
package com.jaldevel.drive.kernel.android.util.deviceinfo;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {
    
    /**
     * Returns the standard directory name constant, not a full path.
     */
    public static String getDcimDirectory() {
        return Environment.DIRECTORY_DCIM;
    }
    
    /**
     * Walks interfaces in enumeration order and returns the first non-loopback address, which may
     * be IPv4 or IPv6. It returns an empty string when there is none or when enumeration throws.
     */
    public static String getLocalIpAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<?> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration<?> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String logMessage = "inetAddress:" + inetAddress;
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
    
    /**
     * Heap headroom is the most the VM may grow to minus what is now used; for example, a 512 MB
     * max with 100 MB used gives 412 MB.
     */
    public static long getAvailableMemory() {
        return Runtime.getRuntime().maxMemory() - getUsedMemory();
    }
    
    /**
     * Allocated heap minus its free part, which is the bytes held by objects not yet collected.
     */
    public static long getUsedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
    
    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    private static boolean areNotificationsEnabledByService(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager mNM = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Calls NotificationManager's hidden getService to reach the system service, then asks
            // that service directly about this package and uid. A missing method or denied access
            // falls into the catch and yields false.
            Class<?> serviceManagerClazz = mNM.getClass();
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object notificationService = getServiceMethod.invoke(mNM);
            Method enabledForPackageMethod = notificationService.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            enabledForPackageMethod.setAccessible(true);
            Object enabled = enabledForPackageMethod.invoke(notificationService, pkg, uid);
            return (boolean) enabled;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }
    
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isPostNotificationAllowed(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            // Reads the hidden OP_POST_NOTIFICATION op code and checks it without throwing. Only
            // MODE_ALLOWED counts as enabled, so ignored, errored or default modes all return
            // false.
            Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod =
                    appOpsClazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Field OP_POST_NOTIFICATIONField = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (Integer) OP_POST_NOTIFICATIONField.get(Integer.class);
            Integer result = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }
    
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return areNotificationsEnabledByService(context);
        } else if (isKitKatOrAbove()) {
            return isPostNotificationAllowed(context);
        } else {
            return false;
        }
    }
}

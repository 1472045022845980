/*
 * Holds app and device descriptors in public static fields that any caller can read or write.
 * Setup, event tracking and the enabled check are handed to JniLib1691025539, each with its own
 * integer constant. The one local helper turns a package's launch intent into the class names of
 * the activities that answer it.
 */
package aft.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fort.andJni.JniLib1691025539;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppUtils {

    public static String appName;
    public static String version;
    public static String deviceId;
    public static int versionCode;
    public static String imei;
    public static String osVersion;
    public static String channel;
    public static String region;
    public static String sdkVersion;

    public static int networkType;

    private static Set<String> launcherPackages;

    /**
     * Returns an empty list, never null, when the package has no launch intent or when any lookup
     * throws. Otherwise it holds one class name per resolved activity, with duplicates kept.
     */
    private static List<String> getLaunchActivities(PackageManager pm,
                                                    String packageName) {
        List<String> activities = new ArrayList<>();
        try {
            Intent intentToResolve = pm.getLaunchIntentForPackage(packageName);
            if (intentToResolve == null) {
                return activities;
            }

            List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);

            for (ResolveInfo ri : ris) {
                activities.add(ri.activityInfo.name);
            }
        } catch (Exception e) {
            // ignored
        }
        return activities;
    }

    public static void init(Context context, String appKey) {
        JniLib1691025539.cV(context, appKey, 1601);
    }

    public static void trackEvent(String class_,
                                  String action,
                                  int id,
                                  String attr,
                                  String uri) {
        JniLib1691025539.cV(class_, action, id, attr, uri, 1602);
    }

    /**
     * The result comes straight from JniLib1691025539.cZ. RecordEventTask passes an event's page
     * name here to choose between the homepage step and the plain page-in step.
     */
    public static boolean isEnabled(String appKey) {
        return JniLib1691025539.cZ(appKey, 1603);
    }
}

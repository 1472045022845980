/*
 * Static helpers that pass ad, device and default-ad lookups to JniLib1691025539.cL, plus a local
 * check of network state and Android API level against a load policy.
 */
package aft.ads;

import aft.core.AdConfig;
import aft.core.AdInfo;
import com.jaldevel.drive.base.network.NetworkUtils;

import android.content.Context;
import android.os.Build;

import com.fort.andJni.JniLib1691025539;

public class AdHelper {
    private static String cachedKey;

    public static String getStringFor(Context context, String key) {
        return (String) JniLib1691025539.cL(context, key, 178);
    }

    public static String getDeviceId(Context context) {
        return (String) JniLib1691025539.cL(context, 177);
    }

    public static AdInfo getDefaultAd(Context context) {
        return (AdInfo) JniLib1691025539.cL(context, 179);
    }

    public static String getUserAgent(Context context) {
        return (String) JniLib1691025539.cL(context, 180);
    }

    /**
     * Gives false only when online and either the API is below 23 with a blocked policy, or the
     * API is 23 to 29 and the repeated network check or the block flag is true; for example API 26
     * while online gives false, and offline or API 30 and up gives true.
     */
    private static boolean canShow(Context context, AdConfig.LoadPolicy loadingPolicy) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (Build.VERSION.SDK_INT < 23) {
                if (loadingPolicy.blocked) return false;
            } else if (Build.VERSION.SDK_INT <= 29) {
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (isNetworkAvailable || loadingPolicy.blocked) return false;
            }
        }
        return true;
    }
}

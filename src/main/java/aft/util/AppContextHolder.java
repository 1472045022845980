package aft.util;

import android.content.Context;

import com.cyviren.compass.BaseApplication;

/**
 * The application context for the aft code, set by the SDK's start (AftAdSdk.init). Until then it
 * is the app's own BaseApplication. aft.utils.AppContextHolder reads it too.
 */
public final class AppContextHolder {
    private static volatile Context context;

    private AppContextHolder() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : BaseApplication.getInstance();
    }
}

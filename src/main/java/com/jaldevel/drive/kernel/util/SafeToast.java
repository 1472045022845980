package com.jaldevel.drive.kernel.util;

import android.content.Context;
import android.widget.Toast;

import com.jaldevel.drive.kernel.BaseShellApplication;

/**
 * Toast.makeText with the application context, so a toast made from a finishing activity does not
 * hold it.
 */
public final class SafeToast {

    private SafeToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(appContext(context), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(appContext(context), resId, duration);
    }

    private static Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : BaseShellApplication.getInstance();
    }
}

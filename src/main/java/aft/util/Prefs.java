package aft.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The aft settings store; a null context reads the default. */
public final class Prefs {
    private static final String NAME = "aft_prefs";

    private Prefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getString(key, defValue);
    }
}

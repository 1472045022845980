package com.jaldevel.drive.kernel.util;

import android.widget.Toast;

/** Toasts with the application context; the flag asks for the long duration. */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(CharSequence text, boolean longDuration) {
        ToastUtils.show(null, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        ToastUtils.show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        ToastUtils.show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        ToastUtils.show(null, resId, Toast.LENGTH_SHORT);
    }
}

/*
 * Null-safe helper that dismisses a dialog only when it exists and is showing.
 */
package com.cyviren.compass.extension;

import android.app.Dialog;

import org.jetbrains.annotations.Nullable;

public final class DialogExtKt {

    public static final void dismissDialog(@Nullable Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

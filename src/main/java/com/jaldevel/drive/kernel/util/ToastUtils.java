package com.jaldevel.drive.kernel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaldevel.drive.kernel.BaseShellApplication;

/**
 * Shows short messages from any thread. Only one toast shows at a time: a new one replaces the
 * last; a null context means the application's; empty text shows nothing.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtils() {
    }

    public static void show(Context context, int resId, int duration) {
        Context ctx = context != null ? context : BaseShellApplication.getInstance();
        if (ctx == null || resId == 0) {
            return;
        }
        show(ctx, ctx.getText(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        final Context ctx = context != null ? context.getApplicationContext() : BaseShellApplication.getInstance();
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable showIt = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(ctx, text, duration);
            current.show();
        };
        runOnMain(showIt);
    }

    /** Hides the toast on screen, if any. */
    public static void hide() {
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    /** Runs at once on the main thread, else posts to it, so show and hide keep their order. */
    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    public static void cancelToast() {
        hide();
    }

    public static void showToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithContext(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithContext(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithContext(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithContext(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastText(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastIn(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastIn(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastIn(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastIn(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showTextToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showGlobalToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showGlobalToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showGlobalToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showGlobalToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void toast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showAppToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showAppToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showAppToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showAppToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showActivityToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showActivityToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showActivityToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showActivityToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showApplicationToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showApplicationToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showApplicationToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showApplicationToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithAppContext(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithAppContext(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithAppContext(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithAppContext(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastResId(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastResId(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastResId(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastResId(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastOnContext(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastOnContext(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastOnContext(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastOnContext(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResource(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showResource(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showResource(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(null, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(CharSequence text) {
        show(null, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showDefaultToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showDefaultToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showDefaultToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showDefaultToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showContextToast(int resId) {
        show(null, resId, Toast.LENGTH_SHORT);
    }

    public static void showContextToast(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showContextToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showContextToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }
}

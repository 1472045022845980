package com.cyviren.compass.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * A screen that shows the outcome of an operation it started. Screens that do not show their own
 * messages get a short toast with the text (an empty or null text shows nothing).
 */
public interface IView extends IBaseView {

    default void showError(String message) {
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** An error known only by its code; screens that can tell the user more override this. */
    default void showError(int errorCode) {
    }

    default void showError(int errorCode, String message) {
        showError(message);
    }

    default void showSuccess(String message) {
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A success that the view tells by its code; views that have such codes override this. */
    default void showSuccess(int successCode) {
    }
}

package com.cyviren.compass.util.receiver;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Chooses how a failed job is shown: the action registered for the error number, else the
 * default action, else the secondary one; with none, the message is shown as a toast. A failed
 * handler, when set, takes every failure instead.
 */
public class FailedViewManager {

    /** Something that builds a dialog to show for a failure (e.g. NewVersionDialog.Builder). */
    public interface DialogFactory {
        Dialog create();
    }

    /** Takes every failure that reaches the manager. */
    public interface FailedHandler {
        void onFailed(@NonNull Activity activity, int errno, @Nullable String message);
    }

    /** Shows the failure's message as a toast. */
    public static class DefaultFailedHandler implements FailedHandler {
        @Override
        public void onFailed(@NonNull Activity activity, int errno, @Nullable String message) {
            showToast(activity, message);
        }
    }

    /** Shows its dialog, or the failure's message as a toast when it has none. */
    public static class FailedViewAction {
        @Nullable
        private final DialogFactory dialogFactory;

        public FailedViewAction() {
            this(null);
        }

        public FailedViewAction(@Nullable DialogFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
        }

        public void show(@NonNull Activity activity, @Nullable String message) {
            if (dialogFactory != null) {
                dialogFactory.create().show();
            } else {
                showToast(activity, message);
            }
        }
    }

    public static class AlertAction extends FailedViewAction {
        public AlertAction() {
            super();
        }

        public AlertAction(@Nullable DialogFactory dialogFactory) {
            super(dialogFactory);
        }
    }

    private final SparseArray<FailedViewAction> actions = new SparseArray<>();
    @Nullable
    private FailedViewAction defaultAction;
    @Nullable
    private FailedViewAction secondaryAction;
    @Nullable
    private FailedHandler failedHandler;

    public void addAction(int errno, @NonNull FailedViewAction action) {
        actions.put(errno, action);
    }

    public void addErrorAction(int errno, @NonNull FailedViewAction action) {
        addAction(errno, action);
    }

    public void putAction(int errno, @NonNull FailedViewAction action) {
        addAction(errno, action);
    }

    /** An action with no error number is the default one. */
    public void addAction(@NonNull FailedViewAction action) {
        setDefaultAction(action);
    }

    public void setDefaultAction(@Nullable FailedViewAction action) {
        defaultAction = action;
    }

    public void setSecondaryAction(@Nullable FailedViewAction action) {
        secondaryAction = action;
    }

    public void setFailedHandler(@Nullable FailedHandler handler) {
        failedHandler = handler;
    }

    /** The action that shows a failure with [errno]; null when the message goes out as a toast. */
    @Nullable
    public FailedViewAction findAction(int errno) {
        FailedViewAction action = actions.get(errno);
        if (action == null) {
            action = defaultAction;
        }
        if (action == null) {
            action = secondaryAction;
        }
        return action;
    }

    public void show(@NonNull Activity activity, int errno, @Nullable String message) {
        if (failedHandler != null) {
            failedHandler.onFailed(activity, errno, message);
            return;
        }
        FailedViewAction action = findAction(errno);
        if (action != null) {
            action.show(activity, message);
        } else {
            showToast(activity, message);
        }
    }

    static void showToast(@NonNull Activity activity, @Nullable String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}

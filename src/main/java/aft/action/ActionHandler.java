package aft.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import aft.ad.AdData;
import aft.utils.AppContextHolder;

/**
 * Performs an ad's action: its action data is a link (web page, store page or deep link) that is
 * opened in whichever app handles it. The callback hears whether one did.
 */
public final class ActionHandler {

    /** Hears whether the action was performed. */
    public interface ActionCallback {
        void onResult(boolean success);
    }

    private static volatile ActionHandler instance;

    private ActionHandler() {
    }

    public static ActionHandler getInstance() {
        if (instance == null) {
            synchronized (ActionHandler.class) {
                if (instance == null) {
                    instance = new ActionHandler();
                }
            }
        }
        return instance;
    }

    public void performAction(String actionData, AdData adData, ActionCallback callback) {
        performAction(actionData, adData, callback, ActionMode.NORMAL);
    }

    /** Both modes open their link the same way; the mode says which of the ad's links it is. */
    public void performAction(String actionData, AdData adData, ActionCallback callback, ActionMode mode) {
        boolean success = false;
        Context context = AppContextHolder.getContext();
        if (context != null && !TextUtils.isEmpty(actionData)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionData));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                success = true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }
}

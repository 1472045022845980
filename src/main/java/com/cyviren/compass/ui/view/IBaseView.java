package com.cyviren.compass.ui.view;

import android.app.Activity;
import android.content.Context;

/**
 * A screen that presenters and receivers talk to: its activity, a context, and whether it is
 * going away (then results for it are dropped).
 */
public interface IBaseView {

    Activity getActivity();

    default Context getContext() {
        return getActivity();
    }

    default boolean isDestroying() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

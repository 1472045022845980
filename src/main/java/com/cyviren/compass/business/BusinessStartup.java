package com.cyviren.compass.business;

import android.content.Context;

import com.jaldevel.drive.kernel.BaseShellApplication;

/**
 * Start of the business layer: it keeps the application context for code that has none at hand.
 */
public final class BusinessStartup {
    private static volatile Context context;

    private BusinessStartup() {
    }

    /** Called by the application once it is created. */
    public static void init() {
        BaseShellApplication application = BaseShellApplication.getInstance();
        if (application != null) {
            context = application.getApplicationContext();
        }
    }

    /** The application context; before {@link #init()} it is taken from the application object. */
    public static Context getContext() {
        Context current = context;
        return current != null ? current : BaseShellApplication.getInstance();
    }
}

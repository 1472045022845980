package com.jaldevel.drive.common.component;

import android.app.Activity;

/**
 * The app's reaction to account events that modules report: logout, an invalid user, a server ban.
 */
public interface IAccountChangeHandler {

    void handleLogout(Activity activity, boolean showDialog);

    void dismissInvalidUserNotification();

    void showServerBanAppeal(Activity activity, int apiCode, int apiError);

    void showInvalidUserNotification();
}

/*
 * Process-wide entry point that picks a provider for login and logout and keeps it as the current
 * service. login always replaces the current service through LoginServiceFactory, while logout
 * reuses it when present; onActivityResult must be forwarded here so the provider can finish
 * sign-in. The logout listener stored here is read by the services to report outcomes and is
 * cleared on sign-out success or on login failure.
 */
package com.cyviren.compass.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.jaldevel.drive.kernel.BaseShellApplication;
import com.cyviren.compass.account.listener.LogoutListener;
import com.cyviren.compass.account.listener.SignOutSDKListener;

import rubik.generate.context.jaldevel_com_jaldevel_drive_base_module.BaseModuleContext;

public class LoginController {

    @SuppressLint("StaticFieldLeak")
    private static final LoginController instance = new LoginController();
    private AbstractLoginService currentService;
    private LogoutListener logoutListener;

    /**
     * Application instance handed to the factory; the Google service uses it to build its client.
     */
    public Context context = BaseShellApplication.getInstance();

    public static LoginController getInstance() {
        return instance;
    }

    private void trackNotInstalled(int loginType) {
        switch (loginType) {
            // Types 4 and 5 have no service, so a failed login counts a not-installed click for
            // each.
            case 4:
                BaseModuleContext.Companion.statsMultiFieldsUpdateCount(
                        "dynamic_feature_module_kakao_sdk_not_installed_click", null);
                break;
            case 5:
                BaseModuleContext.Companion.statsMultiFieldsUpdateCount(
                        "dynamic_feature_module_line_sdk_not_installed_click", null);
            default:
        }
    }

    public int getCurrentLoginType() {
        if (currentService == null) {
            // With nothing selected, the default service is created here, so the result is 2.
            currentService = new DefaultLoginService();
        }
        return currentService.getLoginType();
    }

    public LogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void login(Activity activity, int loginType, IThirdLoginResultListener listener) {
        currentService = LoginServiceFactory.create(loginType, context);
        if (currentService != null) {
            currentService.login(activity, listener);
        } else {
            trackNotInstalled(loginType);
            if (listener != null) {
                // A missing service is reported to the caller with an empty message.
                listener.onFailed("");
            }
        }
    }

    public void logout(LogoutListener listener, int loginType, String ndus) {
        // Null ndus returns silently; the listener is neither stored nor notified.
        if (ndus == null) {
            return;
        }
        this.logoutListener = listener;
        if (currentService == null) {
            // An existing current service wins, so loginType only matters when none has been
            // chosen yet.
            currentService = LoginServiceFactory.create(loginType, context);
        }
        if (currentService == null) {
            return;
        }
        currentService.signOut(new SignOutSDKListener() {
            @Override
            public void onSignOut() {
                currentService = null;
                logoutListener = null;
            }
        }, ndus);
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (currentService == null) {
            return;
        }
        currentService.onActivityResult(requestCode, resultCode, data);
    }

    public void clearLogoutListener() {
        this.logoutListener = null;
    }
}

/*
 * Signs in through the Facebook SDK and hands the access token to the caller's listener. login
 * stores the listener and starts the SDK flow, and the result returns only when LoginController
 * forwards onActivityResult to the CallbackManager created during login, which then invokes the
 * registered callback. Each outcome is reported once and the listener is then nulled, so later
 * callbacks are ignored. Failures also clear LoginController's logout listener, and signOut logs
 * out of the SDK before the server logout.
 */
package com.cyviren.compass.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.config.DebugConfig;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyviren.compass.account.listener.SignOutSDKListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * facebook 账号登录
 */
public class FacebookLoginService extends AbstractLoginService {

    /**
     * Replaced on every login and null until the first one, so onActivityResult drops results
     * before that.
     */
    protected CallbackManager callbackManager;
    protected LoginManager loginManager;
    private IThirdLoginResultListener listener;

    private void loginWithFacebook(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        loginManager.setAuthType("rerequest");
        // Only email and public profile read permissions are requested; authType "rerequest" asks
        // again for ones the user declined before.
        List<String> readPermissions = Arrays.asList("email", "public_profile");
        loginManager.logInWithReadPermissions(activity, readPermissions);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success is reported only with a non-null access token; otherwise the
                        // failure branch below runs.
                        if(loginResult != null && loginResult.getAccessToken() != null) {

                            String token = loginResult.getAccessToken().getToken();
                            String userId = loginResult.getAccessToken().getUserId();
                            String applicationId = loginResult.getAccessToken().getApplicationId();

                            String logInfo = "token = " + token;
                            logInfo = "userId = " + userId;
                            logInfo = "applicationId = " + applicationId;

                            if (listener != null) {
                                // Only the token string is passed on; the user and application ids
                                // are read but not forwarded.
                                listener.onSuccess(token);
                                listener = null;
                            }
                            return;
                        }

                        clearListener();
                        if (listener != null) {
                            listener.onFailed("Login Error AccessToken is Null99002");
                            listener = null;
                        }
                    }

                    /**
                     * 取消
                     *
                     */
                    @Override
                    public void onCancel() {
                        clearListener();
                        if (listener != null) {
                            listener.onFailed("Login Cancel99003");
                            listener = null;
                        }
                    }

                    /**
                     * 错误
                     *
                     */
                    @Override
                    public void onError(FacebookException exception) {
                        String commLog = "facebook LoginManager login onError:" + exception.getMessage();

                        clearListener();
                        String errorMsg = exception.toString();
                        // The exception's toString text is mapped to a short code, which may be
                        // empty when nothing matches.
                        String errorCode = mapErrorCode(errorMsg);
                        if (listener != null) {
                            listener.onFailed(errorCode);
                            listener = null;
                        }
                    }
                });
    }

    /**
     * Checks known phrases case-insensitively in order and returns the first code found, or empty
     * when none match or the message is empty; for example "CONNECTION_FAILURE: timeout"
     * lowercases to contain "connection_failure" and yields "99005".
     */
    private static String mapErrorCode(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        String lowerCase = msg.toLowerCase(Locale.ENGLISH);
        if (lowerCase.contains("connection_failure")) {
            return "99005";
        }
        if (lowerCase.contains("user logged in as different facebook user")) {
            return "99006";
        }
        if (lowerCase.contains("the user is enrolled in a blocking")) {
            return "99008";
        }
        if (lowerCase.contains("user changed their password")) {
            return "99009";
        }
        return "";
    }

    @Override
    public void login(Activity activity, IThirdLoginResultListener listener) {
        this.listener = listener;
        try {
            loginWithFacebook(activity);
        } catch (Exception e) {
            e.printStackTrace();
            // Debug builds rethrow to the caller; other builds report failure with the exception
            // message instead.
            if (DebugConfig.isDebug()) {
                throw e;
            }
            String commLog = "facebook LoginManager login error: init error" + e.getMessage();
            clearListener();
            if (listener != null) {
                listener.onFailed("Login Error " + e.getMessage());
                this.listener = null;
            }
        }
    }

    @Override
    public void signOut(final SignOutSDKListener listener, String ndus) {
        // The SDK logout runs before the server request, whatever the server later answers.
        LoginManager.getInstance().logOut();
        super.signOut(listener, ndus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until login has run, in which case the result is dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLoginType() {
        // Value 1 matches the Facebook case in LoginServiceFactory.
        return 1;
    }
}

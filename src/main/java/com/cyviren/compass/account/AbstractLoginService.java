/*
 * Base class for sign-in providers: subclasses supply login, activity-result handling and a
 * numeric login type, while signOut posts a logout request to the server and reports the outcome
 * through the logout listener held by LoginController. Subclasses that override signOut sign out
 * of their own SDK first and then call this implementation. The server reply is read from the JSON
 * field "code", where 0 means success, and the success and network-failure outcomes are posted to
 * the main thread.
 */
package com.cyviren.compass.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyviren.compass.account.listener.SignOutSDKListener;
import com.cyviren.compass.business.paths.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class AbstractLoginService {

    public abstract void login(Activity activity, IThirdLoginResultListener listener);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * Type number sent to the server in the logout URL and returned by
     * LoginController.getCurrentLoginType.
     */
    public abstract int getLoginType();

    protected String getLogoutUrl() {
        // For example, with type 1 the configured host is followed by a path ending in
        // "display=native&type=1".
        return AppConfig.getHostUrl() + "/passport/logout?&clientfrom=native&client=android&display=native&type="
                + getLoginType();
    }

    /**
     * Subclasses call this on login failure paths; it drops the logout listener stored in
     * LoginController.
     */
    protected void clearListener() {
        LoginController.getInstance().clearLogoutListener();
    }

    /**
     * @param listener notified after a successful logout; may be null
     */
    public void signOut(final SignOutSDKListener listener, String ndus) {
        // Without an ndus token no request is sent and failure is reported at once on the caller's
        // thread; LoginController.logout already returns on null, so only direct callers reach
        // this.
        if (ndus == null) {
            if (LoginController.getInstance().getLogoutListener() != null) {
                LoginController.getInstance().getLogoutListener().onFailure();
            }
            return;
        }
        String url = getLogoutUrl();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody build = new FormBody.Builder().add("ndus", ndus).build();
        Request request = new Request.Builder().url(url).post(build).build();
        final Call call = okHttpClient.newCall(request);
        // Created on the calling thread, but it always posts to the main looper. The
        // network-failure path and the success path use it.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                Log.d("AbstractLoginService", "logout onSuccess statusCode = " + response.code() + " content = " + response.message());
                ResponseBody body = response.body();
                // A missing body is reported as failure on OkHttp's callback thread rather than
                // posted to the main looper.
                if (body == null) {
                    if (LoginController.getInstance().getLogoutListener() != null) {
                        LoginController.getInstance().getLogoutListener().onFailure();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(body.string());
                    // optInt yields 0 when "code" is absent or not numeric, so such a reply also
                    // counts as success.
                    int errorNo = json.optInt("code");
                    if (errorNo == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The LoginController listener hears first; the caller's onSignOut
                                // then runs, which in LoginController clears the service and the
                                // listener.
                                if (LoginController.getInstance().getLogoutListener() != null) {
                                    LoginController.getInstance().getLogoutListener().onSuccess();
                                }
                                if (listener != null) {
                                    listener.onSignOut();
                                }
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (LoginController.getInstance().getLogoutListener() != null) {
                    LoginController.getInstance().getLogoutListener().onFailure();
                }
            }

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LoginController.getInstance().getLogoutListener() != null) {
                            LoginController.getInstance().getLogoutListener().onFailure();
                        }
                    }
                });
            }
        });
    }

}

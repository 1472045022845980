/*
 * Holds one service request's receiver, action and user token, all fixed at construction, plus a
 * token that can be set later.
 */
package com.jaldevel.drive.base.service;

import android.content.Context;
import android.os.ResultReceiver;

import com.jaldevel.drive.kernel.BaseShellApplication;

public class ServiceRequest {
    public final ResultReceiver receiver;
    public final String action;
    public final String bduss;
    private final Context context;
    private String token;

    /**
     * The stored context is always an application context, falling back to the shell application
     * when null is passed, so a request never keeps an Activity alive.
     */
    public ServiceRequest(Context context, ResultReceiver receiver, String action, String bduss) {
        if (context == null) {
            this.context = BaseShellApplication.getInstance();
        } else {
            this.context = context.getApplicationContext();
        }

        this.receiver = receiver;
        this.action = action;
        this.bduss = bduss;
    }

    public Context getContext() {
        return context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

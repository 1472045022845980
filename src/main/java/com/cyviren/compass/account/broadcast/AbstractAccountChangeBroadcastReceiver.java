/*
 * Routes account broadcasts to subclass hooks: the login action calls onLogin, the logout action
 * calls onLogout, and other actions or a null intent do nothing.
 */
package com.cyviren.compass.account.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

// 登录登出监听的Receiver
public abstract class AbstractAccountChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            if ("com.cyviren.compass.ACTION_LOGIN".equals(intent.getAction())) {
                onLogin(context);
            } else if ("com.cyviren.compass.ACTION_LOGOUT".equals(intent.getAction())) {
                onLogout(context);
            }
        }
        catch (Throwable throwable) {
            // Any Throwable from a hook, errors included, is passed to the crash handler rather
            // than thrown out of onReceive.
            GaeaExceptionCatcher.handler(throwable);
        }
    }


    protected abstract void onLogin(Context context);

    protected abstract void onLogout(Context context);
}

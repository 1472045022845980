/*
 * Maps login and logout broadcasts onto the abstract onLogin and onLogout hooks; other actions are
 * ignored.
 */
package com.jaldevel.drive.account.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

public abstract class AbstractAccountChangeBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents are dropped before the action is read.
        if (intent == null) {
            return;
        }
        
        try {
            if ("com.cyviren.compass.ACTION_LOGIN".equals(intent.getAction())) {
                onLogin(context);
            } else if ("com.cyviren.compass.ACTION_LOGOUT".equals(intent.getAction())) {
                onLogout(context);
            }
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }
    
    /**
     * 登录成功回调
     *
     * @param context 上下文
     */
    protected abstract void onLogin(Context context);
    
    /**
     * 登出成功回调
     *
     * @param context 上下文
     */
    protected abstract void onLogout(Context context);
}

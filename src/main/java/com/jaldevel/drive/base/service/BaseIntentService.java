/*
 * Base for IntentServices that run one request per intent, and only for the user who is signed in
 * now. onHandleIntent reads the user token and result receiver from the intent extras. It drops a
 * request meant for a different user, or one that arrives while logged out unless shouldHandle
 * allows its action, and otherwise calls handleRequest. A RemoteException or IOException from
 * handleRequest is reported to the receiver with result code 2; anything else thrown goes to the
 * crash catcher.
 */
package com.jaldevel.drive.base.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.db.UserSession;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.io.IOException;

public abstract class BaseIntentService extends IntentService {
    protected BaseIntentService() {
        super(null);
    }

    /**
     * define handle strategy.
     *
     * @param intent service intent arguments. The {@code intent} will get {@link android.content.Context#startService
     *               (Intent)}'s intent.
     * @param bduss  here we get bduss's string.
     * @param action the intent's action.
     * @param result receiver for the handler's result.
     */
    protected abstract void handleRequest(Intent intent, String bduss, String action, ResultReceiver result)
            throws IOException, RemoteException;

    /**
     * Lets a subclass run actions that need no login; with the default false, every request that
     * arrives while logged out is cancelled.
     */
    protected boolean shouldHandle(String action) {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String bduss = intent.getStringExtra("com.jaldevel.drive.extra.BDUSS");
            String action = intent.getAction();

            // a request carrying another user's bduss is dropped
            boolean userChanged = bduss != null && !bduss.equals(UserSession.getBduss());
            // A null token counts as no change, so an intent without the extra runs for whoever is
            // logged in.
            if (!userChanged && (UserSession.isLoggedIn() || shouldHandle(action))) {
                String message = "trace onHandleIntent:" + action;
            } else {
                String message = action + " cancel";
                return;
            }
            ResultReceiver resultReceiver = intent.getParcelableExtra("com.jaldevel.drive.extra.RESULT_RECEIVER");
            try {
                handleRequest(intent, bduss, action, resultReceiver);
            } catch (RemoteException e) {
                // Without a receiver the failure is dropped silently.
                if (resultReceiver == null) {
                    return;
                }

                Bundle data = new Bundle();
                // Only the error code is sent here, without the message text or ban info that
                // ServiceHelper.sendRemoteException adds.
                data.putInt("com.jaldevel.drive.ERROR", e.getErrorCode());
                resultReceiver.send(2, data);
            } catch (IOException e) {
                if (resultReceiver == null) {
                    return;
                }

                Bundle data = new Bundle();
                data.putBoolean("com.jaldevel.drive.ERROR_NETWORK", true);
                resultReceiver.send(2, data);
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure, runtime errors included, from escaping
            // onHandleIntent; it is passed to the crash catcher instead.
            GaeaExceptionCatcher.handler(t);
        }
    }
}

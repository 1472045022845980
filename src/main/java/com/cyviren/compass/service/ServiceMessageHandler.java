/*
 * Dispatches messages posted for the service by their what code. Depending on the code it shows an
 * error dialog on the top activity, shows a toast through the application context, shows a dialog
 * on a passed Activity that can open the wireless settings, or forwards a network response with
 * its request URL to ResponseMonitor. The Service is held only weakly, so once it has been
 * collected every message is dropped before the switch.
 */
package com.cyviren.compass.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.network.base.BaseResponse;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.DialogBuilder;

import java.lang.ref.WeakReference;

public class ServiceMessageHandler extends Handler {
    /**
     * Weak, so that messages still waiting in the queue do not keep the Service reachable through
     * this handler.
     */
    private final WeakReference<Service> serviceRef;

    public ServiceMessageHandler(Service service) {
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        final Service service = serviceRef.get();
        if (service == null) {
            return;
        }
        switch (msg.what) {
            // Codes -6 and 502 both show the dialog for code -6 on whatever activity
            // ActivityLifecycleManager reports as on top; code 500 below does the same.
            case -6, 502 -> new ErrorDialogHelper().showErrorDialog(ActivityLifecycleManager.getTopActivity(), -6);
            case 300 -> {
                // An arg1 of 0 picks one toast string and any other arg1 picks the other.
                if (msg.arg1 == 0) {
                    ToastUtils.showToast(service.getApplicationContext(),
                            2132283043);
                } else {
                    ToastUtils.showToast(service.getApplicationContext(),
                            2132283042);
                }
            }
            case 500 -> new ErrorDialogHelper().showErrorDialog(ActivityLifecycleManager.getTopActivity(),
                            -6);
            // Codes 501 and 31066 are accepted with no action, which keeps them out of the default
            // branch.
            case 501 -> {
            }
            case 31066 -> {
            }
            case 100 -> ToastUtils
                    .showToast(service.getApplicationContext(), 2132281074);
            case 101 -> {
                Object context = msg.obj;
                // Any obj that is not an Activity, null included, returns here and so also skips
                // super.handleMessage.
                if (!(context instanceof Activity)) {
                    return;
                }

                final Activity activity = (Activity) context;
                // A finishing activity can no longer host a dialog, so nothing is shown.
                if (activity.isFinishing()) {
                    return;
                }

                DialogBuilder builder = new DialogBuilder();
                builder.showDialog(activity,
                        2132281073,
                        2132281074, 2132280938,
                        2132279741);
                // The cancel button does nothing; only the OK button acts.
                builder.setOnDialogCtrListener(new DialogCtrListener() {
                    @Override
                    public void onOkBtnClick() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            // NEW_TASK with CLEAR_TOP starts the settings screen in its own task,
                            // and NO_HISTORY keeps it off the back stack once the user leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            String errorText = "start setting activity error: " +
                                    exception;
                            Log.e("ServiceMessageHandler", errorText, exception);
                        }
                    }

                    @Override
                    public void onCancelBtnClick() {
                    }
                });
            }
            case 200 -> {
                final Object payload = msg.obj;
                // Payloads that are not a BaseResponse return early; the response is handled with
                // the request URL stored under param_request_url in the message data.
                if (!(payload instanceof BaseResponse)) {
                    return;
                }
                final BaseResponse response = (BaseResponse) payload;
                Bundle data = msg.getData();
                if (data != null) {
                    ResponseMonitor.handleResponse(data.getString("param_request_url"), response);
                }
            }
            default -> {
                String errorText = "result message error: " + msg.arg1;
            }
        }
        // Reached for every code except the early returns in cases 101 and 200.
        super.handleMessage(msg);
    }
}

/*
 * Receives the click broadcasts from the audio notification's buttons and turns each action into a
 * call on the current audio control client from AudioControlManager. A broadcast is ignored when
 * the context, intent or client is missing, or when the intent's package is not this app's. The
 * previous, next, play and pause actions run only when allowPlaybackControl passes, and otherwise
 * show a toast. The panel action opens the player and collapses the status bar, and the close
 * action calls play() and then has the host cancel the notification.
 */
package com.cyviren.compass.ui.preview.audio.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.sns.util.NotificationHelper;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.ui.preview.audio.player.control.AudioControlManager;
import com.cyviren.compass.ui.preview.audio.player.control.IAudioControlClient;
import com.cyviren.compass.ui.preview.audio.player.helper.AudioCircleViewManager;
import com.jaldevel.drive.util.NetworkUtil;

public class AudioNotificationBroadcast extends BroadcastReceiver {
    /**
     * Host that only the close action uses, to cancel the notification.
     */
    private final INotificationHost notificationHost;

    public AudioNotificationBroadcast(INotificationHost notificationHost) {
        this.notificationHost = notificationHost;
    }

    /**
     * Gate for the four playback buttons: it is true on Wi-Fi or while AudioCircleViewManager
     * reports the service as playing. On mobile data with the service not playing it returns
     * false, and the caller shows a toast instead.
     */
    private boolean allowPlaybackControl(Context context) {
        boolean isWifi = NetworkUtil.getInstance().isConnectedUsingWifi(context);
        boolean isServicePlaying = AudioCircleViewManager.Companion.isServicePlaying();

        return isWifi || isServicePlaying;
    }

    private void showToastMessage() {
        ToastUtils.showToast(2132279559);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            IAudioControlClient controlClient = AudioControlManager.getInstance().getClient();
            // The client is fetched before this check, so while no client is registered every
            // action is dropped.
            if (context == null || intent == null || controlClient == null) {
                return;
            }

            String action = intent.getAction();
            // TextUtils.equals is false when getPackage() is null, so a broadcast that sets no
            // package is dropped as well.
            if (!TextUtils.equals(context.getPackageName(), intent.getPackage())) {
                return;
            }
            // Only broadcasts that pass the package check are counted.
            BroadcastStat.reportReceive(action);

            String tag = "AudioNotificationBroadcast::onReceive : " + action;
            if ("com.jaldevel.drive.action.click.panel".equals(action)) {
                controlClient.attach(context);
                NotificationHelper.Companion.collapseStatusBar(context);

            } else if ("com.jaldevel.drive.action.click.close".equals(action)) {
                controlClient.play();
                notificationHost.cancelNotification();

            } else if ("com.jaldevel.drive.action.click.previous".equals(action)) {
                if (allowPlaybackControl(context)) {
                    controlClient.previous();
                } else {
                    showToastMessage();
                }

            } else if ("com.jaldevel.drive.action.click.next".equals(action)) {
                if (allowPlaybackControl(context)) {
                    controlClient.pause();
                } else {
                    showToastMessage();
                }

            } else if ("com.jaldevel.drive.action.click.play".equals(action)) {
                if (allowPlaybackControl(context)) {
                    controlClient.stop();
                } else {
                    showToastMessage();
                }

            } else if ("com.jaldevel.drive.action.click.pause".equals(action)) {
                if (allowPlaybackControl(context)) {
                    controlClient.next();
                } else {
                    showToastMessage();
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including one thrown by the client calls, is handed to the catcher,
            // so onReceive never rethrows.
            GaeaExceptionCatcher.handler(e);
        }
    }
}

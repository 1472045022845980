/*
 * Handles button broadcasts from the audio notification. It acts only when a control client exists
 * and the intent is addressed to this app's package, then maps the action string to a call on that
 * client. Play, previous and next first pass a network check, and a toast is shown when it fails;
 * pause and close skip the check. Close also asks the host to remove the notification. Any
 * throwable is passed to the crash handler, so onReceive never throws.
 */
package com.jaldevel.drive.ui.preview.audio.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.sns.util.SnsUtil;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.ui.preview.audio.player.control.AudioControlManager;
import com.jaldevel.drive.ui.preview.audio.player.control.IAudioControlClient;
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayHelper;
import com.jaldevel.drive.util.NetworkUtil;

/**
 * the broadcast receiver for audio notification button action.
 */
public class AudioNotificationBroadcast extends BroadcastReceiver {
    /**
     * The host is called only for the close action.
     */
    private final INotificationHost notificationHost;

    public AudioNotificationBroadcast(INotificationHost notificationHost) {
        this.notificationHost = notificationHost;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final IAudioControlClient controlClient = AudioControlManager.getInstance().getClient();
            if (context == null || intent == null || controlClient == null) {
                return;
            }
            String action = intent.getAction();
            // An intent with no package set has getPackage() null, so TextUtils.equals returns
            // false and the broadcast is ignored.
            if (!TextUtils.equals(context.getPackageName(), intent.getPackage())) {
                return;
            }
            BroadcastStatistics.statisticReceiveBroadcast(action);
            DebugLog.d("AudioControl", "AudioNotificationBroadcast::onReceive : " + action);
            if ("com.jaldevel.drive.action.click.panel".equals(action)) {
                // The panel click binds the client's service before passing the click on to
                // SnsUtil.
                controlClient.bindService(context);
                SnsUtil.Companion.onNotificationPanelClick(context);
            } else if ("com.jaldevel.drive.action.click.close".equals(action)) {
                controlClient.stop();
                notificationHost.closeNotification();
            } else if ("com.jaldevel.drive.action.click.previous".equals(action)) {
                if (canPlayOnCurrentNetwork(context)) {
                    controlClient.playPrevious();
                } else {
                    showNetworkToast();
                }
            } else if ("com.jaldevel.drive.action.click.next".equals(action)) {
                if (canPlayOnCurrentNetwork(context)) {
                    controlClient.playNext();
                } else {
                    showNetworkToast();
                }
            } else if ("com.jaldevel.drive.action.click.play".equals(action)) {
                if (canPlayOnCurrentNetwork(context)) {
                    controlClient.play();
                } else {
                    showNetworkToast();
                }
            } else if ("com.jaldevel.drive.action.click.pause".equals(action)) {
                // Pausing needs no network, so it is not checked.
                controlClient.pause();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private boolean canPlayOnCurrentNetwork(Context context) {
        // Playback is allowed on Wi-Fi, or on any other connection when mobile data is allowed for
        // audio.
        boolean connectedUsingWifi = NetworkUtil.getInstance().isConnectedUsingWifi(context);
        boolean allowMobileData = AudioPlayHelper.instance.isAllowMobileData();
        return connectedUsingWifi || allowMobileData;
    }

    private void showNetworkToast() {
        ToastUtils.showToast(2132279516);
    }

}

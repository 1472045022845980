/*
 * Keeps an ongoing audio notification in step with player callbacks. onStart creates the
 * AudioNotificationView and registers an AudioNotificationBroadcast for the six click actions, and
 * onStop unregisters it and cancels the notification. The state, track and navigation callbacks
 * edit the shared RemoteViews and then call scheduleNotificationUpdate. That method debounces a
 * rebuild on the main looper 500 ms later, which posts notification 4001 and sends it out by local
 * broadcast. Cover art loads through Glide, and the app icon is set first as a placeholder.
 */
package com.cyviren.compass.ui.preview.audio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valnetec.drive.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.sns.util.NotificationHelper;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.ui.preview.audio.player.AudioState;
import com.cyviren.compass.ui.preview.audio.player.control.AudioInfo;
import com.cyviren.compass.ui.preview.audio.player.control.IAudioControlClient;
import com.cyviren.compass.ui.preview.audio.player.control.IAudioControlHost;
import com.cyviren.compass.util.NotificationUtil;

public class AudioNotificationHostImpl implements IAudioControlHost, INotificationHost {

    /**
     * Null until onStart; the state, track and navigation callbacks return early while it is null.
     */
    private AudioNotificationView notificationView;
    /**
     * Non-null only between onStart and onStop, so a second onStart does not register the receiver
     * twice.
     */
    private AudioNotificationBroadcast broadcastReceiver;
    /**
     * Main-looper handler, so updates and cover loads run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rebuilds the whole notification from the current RemoteViews on every run. No notification
     * is posted until a title is set, which first happens in onAudioInfoChanged.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                RemoteViews views = notificationView.getViews();
                if (views == null) {
                    return;
                }

                if (TextUtils.isEmpty(notificationView.getTitle())) {
                    return;
                }

                BaseApplication context = BaseApplication.getInstance();
                Notification notification = new NotificationCompat.Builder(context, "100001")
                        .setCustomContentView(views)
                        .setCustomBigContentView(views)
                        .setSmallIcon(R.drawable.app_icon)
                        .build();
                // Clears the sound and vibration default bits and marks the notification as
                // ongoing, so the frequent rebuilds are posted as an ongoing notification without
                // default sound or vibration.
                notification.defaults &= ~Notification.DEFAULT_SOUND;
                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                NotificationManager manager = NotificationHelper.getNotificationManager();
                if (manager == null) {
                    return;
                }
                // The fixed id 4001 makes each run replace the earlier notification;
                // cancelNotification cancels the same id.
                manager.notify(4001, notification);

                // Passes the built Notification to in-process listeners of this action.
                Intent intent = new Intent("com.cyviren.netdisk.audio.notification");
                intent.putExtra("notification", notification);
                intent.setPackage(BaseApplication.getInstance().getPackageName());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                BroadcastStat.reportSend("com.cyviren.netdisk.audio.notification");
            } catch (Exception e) {
                // Failures are logged and swallowed, so one bad rebuild does not stop later
                // scheduled updates.
                Log.e("AudioNotificationHostImpl", "notification update failed", e);
            }
        }
    };

    @Override
    public void onStateChanged(AudioState state) {
        String tag = "AudioNotificationHostImpl::onSetState : " + state;
        if (state == null || notificationView == null) {
            return;
        }

        notificationView.updatePlayState(state);
        scheduleNotificationUpdate();
    }

    @Override
    public void onAudioInfoChanged(AudioInfo audioInfo) {
        if (audioInfo == null || notificationView == null) {
            return;
        }

        notificationView.setTrackTitle(audioInfo);
        // The cover load is posted to run after this callback returns. The title change and the
        // icon reset then fold into a single debounced rebuild.
        handler.post(() -> loadCoverAndNotify(audioInfo));
        scheduleNotificationUpdate();
    }

    @Override
    public void cancelNotification() {
        // Removing the queued rebuild first keeps it from posting the notification again just
        // after it is cancelled.
        handler.removeCallbacks(updateRunnable);

        NotificationManager manager = NotificationHelper.getNotificationManager();
        if (manager == null) {
            return;
        }
        manager.cancel(4001);

        // Tells in-process listeners that the notification was closed; this is skipped when no
        // NotificationManager is available.
        Intent intent = new Intent("com.cyviren.compass.audio.close_notification");
        intent.setPackage(BaseApplication.getInstance().getPackageName());
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
        BroadcastStat.reportSend("com.cyviren.compass.audio.close_notification");
    }

    @Override
    public void onPlaybackStateChanged(boolean orientation, boolean isExist) {
        String tag = "AudioNotificationHostImpl::onSetNavigateDirective orientation : "
                + orientation + " isExist : " + isExist;
        if (notificationView == null) {
            return;
        }

        // true targets the next button and false the previous one, enabling it only when isExist
        // is true.
        notificationView.setNavigateEnabled(orientation, isExist);
        scheduleNotificationUpdate();
    }

    private void loadCoverAndNotify(AudioInfo audioInfo) {
        // The placeholder is set and scheduled before loading, so a slow or failed load still
        // shows the app icon.
        notificationView.setIconResource(R.drawable.app_icon);
        scheduleNotificationUpdate();
        GlideImageLoader.getInstance().preloadImage(audioInfo.getUrl(), new RequestListener() {

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // Only a resource of exactly the BitmapDrawable class is used; for any other class
                // this returns false and lets Glide continue as normal.
                if (resource.getClass() != BitmapDrawable.class) {
                    return false;
                }

                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                notificationView.setIconBitmap(bitmap);
                scheduleNotificationUpdate();
                // Returning true tells Glide that this listener has handled the resource.
                return true;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // A failed load keeps the placeholder icon.
                return false;
            }
        });
    }

    private void scheduleNotificationUpdate() {
        // Debounce example: a state change at 0 ms schedules a rebuild for 500 ms, and a track
        // change at 200 ms cancels it, so a single rebuild runs at 700 ms.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 500L);
    }

    @Override
    public void onStart() {
        if (broadcastReceiver != null) {
            return;
        }

        // The notification manager is initialised before the view and receiver are created.
        NotificationUtil.initNotificationManager(BaseApplication.getInstance());
        notificationView = new AudioNotificationView();
        broadcastReceiver = new AudioNotificationBroadcast(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaldevel.drive.action.click.panel");
        intentFilter.addAction("com.jaldevel.drive.action.click.close");
        intentFilter.addAction("com.jaldevel.drive.action.click.previous");
        intentFilter.addAction("com.jaldevel.drive.action.click.next");
        intentFilter.addAction("com.jaldevel.drive.action.click.play");
        intentFilter.addAction("com.jaldevel.drive.action.click.pause");
        BaseApplication.getInstance().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        if (broadcastReceiver == null) {
            return;
        }

        // The receiver is cleared last, so a later onStart runs in full and creates a fresh view
        // and receiver.
        BaseApplication.getInstance().unregisterReceiver(broadcastReceiver);
        cancelNotification();
        broadcastReceiver = null;
    }

    @Override
    public void onClientRegistered(IAudioControlClient controlClient) {

    }
}

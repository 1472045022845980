/*
 * Holds the RemoteViews for the audio notification. The constructor sets the title colour, the
 * button images and one broadcast PendingIntent for each clickable view, and the setters then edit
 * those views in place. The host reads getViews and getTitle on every rebuild, so edits pile up in
 * the same RemoteViews object.
 */
package com.cyviren.compass.ui.preview.audio.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.extension.PendingIntentHelper;
import com.cyviren.compass.ui.preview.audio.player.AudioState;
import com.cyviren.compass.ui.preview.audio.player.control.AudioInfo;

public class AudioNotificationView {
    private RemoteViews views;
    /**
     * Null until setTrackTitle runs; the host posts nothing while it is empty.
     */
    private String title;

    public AudioNotificationView() {
        Context context = BaseApplication.getInstance();

        views = new RemoteViews(context.getPackageName(), R.layout.audio_notification_layout);

        int titleColor = context.getResources().getColor(R.color.color_495366);
        views.setInt(R.id.audio_title, "setTextColor", titleColor);
        views.setInt(R.id.next_icon, "setImageResource", R.drawable.audiobar_white_btn_next);
        views.setInt(R.id.previous_icon, "setImageResource", R.drawable.audiobar_white_btn_previous);
        views.setInt(R.id.start_icon, "setImageResource", R.drawable.audiobar_white_btn_play);
        views.setInt(R.id.pause_icon, "setImageResource", R.drawable.audiobar_white_btn_paused);
        views.setInt(R.id.audio_close, "setImageResource", R.drawable.image_notification_close);

        // Each action string matches one the receiver's filter registers, and the panel id covers
        // the notification body.
        addClickAction("com.jaldevel.drive.action.click.panel", R.id.audio_notification_panel);
        addClickAction("com.jaldevel.drive.action.click.close", R.id.audio_close);
        addClickAction("com.jaldevel.drive.action.click.previous", R.id.previous_icon);
        addClickAction("com.jaldevel.drive.action.click.play", R.id.start_icon);
        addClickAction("com.jaldevel.drive.action.click.pause", R.id.pause_icon);
        addClickAction("com.jaldevel.drive.action.click.next", R.id.next_icon);
    }

    private void addClickAction(String action, int viewId) {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // All six intents use request code 0 with FLAG_CANCEL_CURRENT, and their action strings
        // are what tell them apart.
        PendingIntent pendingIntent =
                PendingIntentHelper.Companion.broadcastPendingIntent(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    public RemoteViews getViews() {
        return views;
    }

    public String getTitle() {
        return title;
    }

    public void setIconResource(int resId) {
        if (views == null) {
            return;
        }

        views.setImageViewResource(R.id.audio_icon, resId);
    }

    public void setIconBitmap(Bitmap bitmap) {
        if (views == null || bitmap == null) {
            return;
        }

        views.setImageViewBitmap(R.id.audio_icon, bitmap);
    }

    public void setNavigateEnabled(boolean orientation, boolean isExist) {
        if (views == null) {
            return;
        }

        // Only one button changes per call, so enabling next and previous takes two calls.
        if (orientation) {
            views.setBoolean(R.id.next_icon, "setEnabled", isExist);
        } else {
            views.setBoolean(R.id.previous_icon, "setEnabled", isExist);
        }
    }

    public void updatePlayState(AudioState state) {
        if (views == null || state == null) {
            return;
        }

        // Only Playing shows the pause button; any other state shows the play button. INVISIBLE
        // keeps each hidden button's space in the layout.
        if (state == AudioState.Playing) {
            views.setInt(R.id.start_icon, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.pause_icon, "setVisibility", View.VISIBLE);

        } else {
            views.setInt(R.id.start_icon, "setVisibility", View.VISIBLE);
            views.setInt(R.id.pause_icon, "setVisibility", View.INVISIBLE);
        }
    }

    public void setTrackTitle(AudioInfo audioInfo) {
        Context context = BaseApplication.getInstance();
        String title = context.getString(2132282472);
        // A null or empty name falls back to the string resource loaded above.
        if (!TextUtils.isEmpty(audioInfo.getName())) {
            title = audioInfo.getName();
        }
        // The title is stored before the views change; the host checks this title before posting.
        this.title = title;

        String tag = "AudioNotificationView::setTitle : " + title;
        views.setTextViewText(R.id.audio_title, title);
    }
}

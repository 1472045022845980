/*
 * Asks, through an in-process local broadcast, for the album observer to be registered to watch
 * images and videos but not audio, then logs the send in the broadcast statistics.
 */
package com.cyviren.compass.backup.album;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.statistics.BroadcastStat;

public class AlbumObserverRegistrar {
    public static void sendRegisterBroadcast() {
        Intent intent = new Intent("com.jaldevel.drive.ACTION_REGISTER_ALBUM_OBSERVER");
        intent.putExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_AUDIO", false);
        intent.putExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_IMAGE", true);
        intent.putExtra("com.jaldevel.drive.EXTRA_OBSERVER_ENABLE_VIDEO", true);
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance2()).sendBroadcast(intent);
        BroadcastStat.reportSend("com.jaldevel.drive.ACTION_REGISTER_ALBUM_OBSERVER");
    }
}

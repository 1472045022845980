package com.cyviren.compass.unzip.preview.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unzip diff job polls the cloud diff until the unzipped files show up, unless the user cancels. */
@RunWith(RobolectricTestRunner.class)
public class UnzipFileDiffTaskJobTest {

    @Test
    public void cancelStopsThePolling() {
        Application app = RuntimeEnvironment.getApplication();
        UnzipFileDiffTaskJob job = new UnzipFileDiffTaskJob(app, new Intent()
                .putExtra("com.jaldevel.netdisk.extra.TOPATH", "/docs/pack")
                .putExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME", "pack.zip"), null, "uid");
        job.performStart();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL"));

        // the diff answers, and the unzipped files are not there yet
        ResultReceiver diff = job.diffReceiver;
        diff.send(1, Bundle.EMPTY);
        shadowOf(Looper.getMainLooper()).idle();

        long running = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "running".equals(intent.getStringExtra("extra_unzip_task_status")))
                .count();
        assertEquals(0, running);
    }
}

package com.cyviren.compass.unzip.preview.service

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The unzip diff job polls the cloud diff until the unzipped files show up, unless the user cancels. */
@RunWith(RobolectricTestRunner::class)
class UnzipFileDiffTaskJobTest {

    @Test
    fun cancelStopsThePolling() {
        val app = RuntimeEnvironment.getApplication()
        val job = UnzipFileDiffTaskJob(app, Intent()
            .putExtra("com.jaldevel.netdisk.extra.TOPATH", "/docs/pack")
            .putExtra("com.jaldevel.netdisk.extra.UNZIP_FILE_NAME", "pack.zip"), null, "uid")
        job.performStart()
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(Intent("com.jaldevel.netdisk.ACTION_UNZIP_TASK_CANCEL"))

        // the diff answers, and the unzipped files are not there yet
        job.diffReceiver.send(1, Bundle.EMPTY)
        shadowOf(Looper.getMainLooper()).idle()

        val running = shadowOf(app).broadcastIntents.filter { it.getStringExtra("extra_unzip_task_status") == "running" }
        assertEquals(0, running.size)
    }
}

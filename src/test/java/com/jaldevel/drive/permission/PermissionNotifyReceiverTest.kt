package com.jaldevel.drive.permission

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The permission notice broadcast reaches the drive's route and is counted as received. */
@RunWith(RobolectricTestRunner::class)
class PermissionNotifyReceiverTest {
    @Test
    fun theNotifyBroadcastIsHandledAndCounted() {
        val context = RuntimeEnvironment.getApplication()
        val action = "com.jaldevel.drive.permission.action.NOTIFY"
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra("key_notify_type", 1))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ShadowLog.getLogsForTag("StatisticsReporter").any { it.msg == "receive_broadcast|$action" })
    }
}

package com.jallevio.promotion.install

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The install prompt's notification is dismissed through the receiver, which reports the close. */
@RunWith(RobolectricTestRunner::class)
class NotificationCleanReceiverTest {
    @Test
    fun cancelsTheNamedNotificationAndReportsTheClose() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel("install", "install", NotificationManager.IMPORTANCE_DEFAULT))
        fun post(id: Int) = manager.notify(id, Notification.Builder(context, "install")
            .setSmallIcon(android.R.drawable.ic_dialog_info).build())
        post(100001)
        post(7)

        context.sendBroadcast(Intent(context, NotificationCleanReceiver::class.java)
            .putExtra("notifyId", 100001).putExtra("pkgName", "com.example.app"))
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(shadowOf(manager).getNotification(100001))
        assertNotNull(shadowOf(manager).getNotification(7))
        assertTrue(ShadowLog.getLogsForTag("StatisticsReporter")
            .any { it.msg == "aft_promotion_close|out_fullScreenIntent|com.example.app" })
    }
}

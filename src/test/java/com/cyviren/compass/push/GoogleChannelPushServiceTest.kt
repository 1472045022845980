package com.cyviren.compass.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.cyviren.compass.ui.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleChannelPushServiceTest {

    /** A data message is posted as a notification in its group, which opens the main screen on its link. */
    @Test
    fun aDataMessagePostsANotificationThatOpensItsLink() {
        val service = Robolectric.setupService(GoogleChannelPushService::class.java)
        val manager = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val before = manager.allNotifications
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("msg_id", "42")
                .addData("title", "New files")
                .addData("body", "3 files were shared with you")
                .addData("show_img", "0")
                .addData("jumplink", "moder://tab/video")
                .addData("push_group_group_key", "1002")
                .build()
        )

        val added = manager.allNotifications - before.toSet()
        assertEquals(2, added.size)
        assertNotNull(manager.getNotification(1002))
        val posted = added.single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals("New files", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val opens = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertEquals("moder://tab/video", opens.getStringExtra("jumplink"))
    }
}

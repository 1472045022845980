/*
 * Receives Firebase Cloud Messaging tokens and messages and turns messages into local
 * notifications. onMessageReceived chooses between a notification payload and a data-only payload,
 * and may load a picture with Glide on the main thread; a Glide listener then calls
 * showPushNotification with the bitmap or with null. showPushNotification filters by message type,
 * then runs a duplicate check against the msg_id and title kept in the companion object, which
 * every instance and subclass in the process shares. Silent pushes start album backup work instead
 * of posting. A shown push posts a group summary first and then the message itself, under an id
 * taken from a per-instance counter.
 */
package com.cyviren.compass.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.backup.album.PhotoBackupManager
import com.cyviren.compass.backup.album.VideoBackupManager
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.base.EventTracker
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.fcmtoken.FcmTokenReporter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.reportPushData
import com.cyviren.compass.statistics.reportReceivedMessage
import com.cyviren.compass.statistics.trackAlbumPush
import com.cyviren.compass.statistics.trackSilentPush
import com.cyviren.compass.ui.MainActivity
import com.torsavio.united.core.util.MainHandlerHolder
import java.util.Calendar
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Open so that subclasses can be declared as separate service classes; the two shown subclasses
 * add nothing.
 */
open class BaseFirebaseMessagingService : FirebaseMessagingService() {

    init {
        EventTracker.track("push_weak")
    }

    /**
     * Handler on the main looper, so statistics reports run on the main thread whatever thread
     * delivers the message.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts at a random value and goes up by one after each posted message notification, so
     * consecutive pushes get distinct ids and do not replace one another.
     */
    private var notificationId = Random.nextInt()

    /**
     * Companion fields are process-wide, so a duplicate delivered to two service subclasses is
     * still caught.
     */
    companion object {

        private var lastMsgId: String = ""

        private var lastTitle: String = ""
    }

    /**
     * Type 2 is suppressed while the app is in the foreground, and outside 07:00–22:59 local time,
     * because 7..22 includes hour 22. For example, at 22:30 with the app in the background it
     * shows, and at 23:05 it is discarded.
     */
    private fun shouldShowMessage(msgType: Int) = when (msgType) {
        1 -> // 推送消息统一显示
            true

        2 -> // 广告限定早7点到晚11点显示
            if (ActivityLifecycleManager.isForeground()) {
                false
            } else {
                val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
                hour in 7..22
            }

        else -> // 未知类型统一显示
            true
    }

    /**
     * Only the last message that passed this check is remembered: msg_id "a" with title "t" twice
     * in a row is a duplicate, but a, b, a passes all three. Both stored values must be non-empty,
     * so a message without msg_id or title turns the check off for the next one.
     */
    private fun isDuplicateMessage(
        lastMsgId: String,
        lastTitle: String,
        data: Map<String, String>
    ): Boolean {
        if (lastMsgId.isNotEmpty() &&
            lastTitle.isNotEmpty() &&
            data["msg_id"] == lastMsgId &&
            data["title"] == lastTitle
        ) {
            return true
        }

        return false
    }

    /**
     * Runs only when the device is not charging or is already full; while it is charging below
     * full, nothing happens. The album push is tracked only if photo or video auto backup is on,
     * but startIfEnabled is called on both managers either way.
     */
    private fun runAlbumBackupTasks(data: Map<String, String>) {
        if (!BatteryMonitor.isCharging() || BatteryMonitor.isFullyCharged()) {
            val albumBackupConfig = AlbumBackupConfig()
            if (albumBackupConfig.isPhotoAutoBackup() || albumBackupConfig.isVideoAutoBackup()) {
                data.trackAlbumPush()
            }
            val photoBackupManager = PhotoBackupManager(BaseApplication.getInstance())
            photoBackupManager.startIfEnabled()
            val videoBackupManager = VideoBackupManager(BaseApplication.getInstance())
            videoBackupManager.startIfEnabled()
        }
    }

    /**
     * Image type "1" is fixed at 135x95 dp converted to pixels, so density 3.0 gives 405x285;
     * other types keep the source size. Every image is center-cropped, then given 4 dp corners (12
     * px at density 3.0).
     */
    private fun buildRequestOptions(imgType: String?): com.bumptech.glide.request.RequestOptions {
        var requestOptions = com.bumptech.glide.request.RequestOptions()
        if (TextUtils.equals("1", imgType)) {
            requestOptions = requestOptions.override(
                (135 * applicationContext.resources.displayMetrics.density).roundToInt(),
                (95 * applicationContext.resources.displayMetrics.density).roundToInt()
            )
        }

        val radius = (4 * applicationContext.resources.displayMetrics.density).roundToInt()
        return requestOptions.transform(
            com.bumptech.glide.load.MultiTransformation(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCorners(radius))
        )
    }

    /**
     * Both outcomes end in showPushNotification: failure passes a null bitmap, so the text
     * notification still appears, and success passes the loaded bitmap. Both callbacks return
     * false, so Glide carries on with its default handling of the result.
     */
    private fun createImageListener(
        title: String?,
        body: String?,
        imgType: String?,
        remoteMessage: RemoteMessage
    ): com.bumptech.glide.request.RequestListener<Bitmap> {
        return object : com.bumptech.glide.request.RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: com.bumptech.glide.load.engine.GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean { // called if an exception occurs during loading. 请求失败回调，为需要处理请求失败情形留有余地，但不应在此消费事件
                logD { "getRequestListener # onLoadFailed ${e?.message}" }
                showPushNotification(
                    title,
                    body,
                    null,
                    imgType,
                    remoteMessage.data
                )
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Bitmap>?,
                dataSource: com.bumptech.glide.load.DataSource?,
                isFirstResource: Boolean
            ): Boolean { // called if everything finished successfully.
                showPushNotification(
                    title,
                    body,
                    resource,
                    imgType,
                    remoteMessage.data
                )
                return false
            }
        }
    }

    private fun logPayload() {
    }

    /**
     * Compares Build.MANUFACTURER, ignoring case, with one fixed name; a null manufacturer counts
     * as no match.
     */
    private fun isRealmeDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return manufacturer?.equals("realme", ignoreCase = true) ?: false
    }

    /**
     * Picks the link for the intent extra. Equal url and jumplink, including both absent, give
     * jumplink. A non-empty url wins only when push_from is absent or empty; otherwise jumplink is
     * used, even if null. For example, url="x" with no jumplink and no push_from gives "x", and
     * adding push_from="web" gives null.
     */
    private fun pickJumpLink(data: Map<String, String>): String? {
        val url = data["url"]
        val jumplink = data["jumplink"]
        val pushType = data["push_from"]

        return when {
            TextUtils.equals(url, jumplink) -> jumplink
            !TextUtils.isEmpty(url) && TextUtils.isEmpty(pushType) -> url
            else -> jumplink
        }
    }

    /**
     * The token is reported only when it differs from the stored one, but it is stored every time,
     * so a rotated token is reported once. Nothing is stored at first, so the comparison is
     * against null and the first token is always reported.
     */
    override fun onNewToken(token: String) {
        if (token != ConfigManager3.getInstance().getString("fcm_token_key", null)) {
            FcmTokenReporter(this).reportToken(token)
        }
        saveFcmToken(token)
    }

    private fun saveFcmToken(token: String) {
        ConfigManager3.getInstance().putString("fcm_token_key", token)
    }

    /**
     * Receipt is reported on the main thread before any filtering, so discarded and duplicate
     * messages are counted too.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        mainHandler.post {
            remoteMessage.toIntent().reportReceivedMessage()
        }

        logD { "remoteMessage: $remoteMessage" }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            logD { "Message data payload: " + remoteMessage.data }
            logPayload()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // Notification-payload branch: title and body come from the payload, but a
            // notification is built only when the data map is non-empty and show_img is not "0".
            // The let block evaluates to Unit, so the data-only branch after ?: runs only when
            // there is no notification payload.
            if (remoteMessage.data.isNotEmpty()) {
                val showImg = remoteMessage.data["show_img"]
                // Typed Any? because it holds either the data URL string or the payload's image
                // Uri, and the data URL takes precedence. A null model makes Glide fail, which
                // leads to a text-only notification through onLoadFailed.
                var imgUrl: Any? = remoteMessage.data["android_img_url"]
                if (imgUrl == null) imgUrl = it.imageUrl
                if (!TextUtils.equals("0", showImg)) {
                    val imgType = remoteMessage.data["android_img_type"]
                    val requestListener = createImageListener(
                        it.title,
                        it.body,
                        imgType,
                        remoteMessage
                    )

                    // Glide requests are started on the main thread; from any other thread the
                    // same request is posted to the main handler. Nothing is shown until the
                    // listener fires.
                    if (Looper.getMainLooper().thread != Thread.currentThread()) {
                        MainHandlerHolder.MainThreadHelper.getMainHandler().post {
                            com.bumptech.glide.Glide.with(applicationContext).asBitmap().apply(buildRequestOptions(imgType)).apply {
                                load(imgUrl)
                                addListener(requestListener)
                                submit()
                            }
                        }
                    } else {
                        com.bumptech.glide.Glide.with(applicationContext).asBitmap().apply(buildRequestOptions(imgType)).apply {
                            load(imgUrl)
                            addListener(requestListener)
                            submit()
                        }
                    }
                }

                logD { "Message Notification Body: ${it.body} imgUrl=$imgUrl" }
            }
        } ?: remoteMessage.data.takeIf {
            it.isNotEmpty()
        }?.let {
            // Data-only branch: title, body and the image fields are all read from the data map.
            val title = remoteMessage.data["title"]
            val body = remoteMessage.data["body"]
            val showImg = remoteMessage.data["show_img"]

            // show_img "0" posts at once without a picture; any other value, absence included,
            // goes through Glide first.
            if (TextUtils.equals("0", showImg)) {
                showPushNotification(title, body, null, null, remoteMessage.data)
            } else {
                val imgType = remoteMessage.data["android_img_type"]
                val imgUrl = remoteMessage.data["android_img_url"]
                val requestListener = createImageListener(title, body, imgType, remoteMessage)

                if (Looper.getMainLooper().thread != Thread.currentThread()) {
                    MainHandlerHolder.MainThreadHelper.getMainHandler().post {
                        com.bumptech.glide.Glide.with(applicationContext).asBitmap().apply(buildRequestOptions(imgType)).apply {
                            load(imgUrl)
                            addListener(requestListener)
                            submit()
                        }
                    }
                } else {
                    com.bumptech.glide.Glide.with(applicationContext).asBitmap().apply(buildRequestOptions(imgType)).apply {
                        load(imgUrl)
                        addListener(requestListener)
                        submit()
                    }
                }
                logD { "data message body: $body imgUrl=$imgUrl" }
            }
        }
    }

    /**
     * Shared by both message branches and called either directly or from Glide callbacks.
     * Exceptions thrown inside, such as a missing resource or a non-numeric group key, are caught
     * and logged, and nothing is posted for that message.
     */
    private fun showPushNotification(
        title: String?,
        body: String?,
        imgBitmap: Bitmap?,
        imgType: String?,
        data: MutableMap<String, String>
    ) {
        // 显示推送消息
        runCatching {
            // An absent or non-numeric msg_type defaults to 1, which always shows.
            val msgType = data["msg_type"]?.toIntOrNull() ?: 1
            // runCatching is inline, so this return leaves showPushNotification itself; the
            // duplicate state is not updated for discarded messages.
            if (!shouldShowMessage(msgType)) {
                StatisticsReporter.reportEvent("push_notification_discard")
                return
            }
            // The check runs before the stored id and title are replaced; a duplicate returns
            // without reporting or posting.
            if (isDuplicateMessage(lastMsgId, lastTitle, data)) return@runCatching
            lastMsgId = data["msg_id"] ?: ""
            lastTitle = data["title"] ?: ""

            mainHandler.post {
                data.reportPushData()
            }

            // toString turns an absent value into "null", so only an explicit "1" counts as
            // silent. Silent pushes are reported and tracked and start backup work, but post no
            // notification.
            if (TextUtils.equals("1", data["silent_push"].toString())) {
                data.trackSilentPush()
                runAlbumBackupTasks(data)
                return
            }

            // CLEAR_TOP brings an existing MainActivity back to the top. Every data entry is also
            // copied as an extra, together with the time the intent was built.
            val intent = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("jumplink", pickJumpLink(data))
                for (entry in data.entries) {
                    putExtra(entry.key, entry.value)
                }
                putExtra("extra_time", System.currentTimeMillis())
                // The extra is added for one manufacturer only; it equals the id the notification
                // is later posted under.
                if (isRealmeDevice()) {
                    putExtra("notification_id", notificationId)
                }
            }

            // The request code is the current notificationId, different for each notification, so
            // the ONE_SHOT intents of different pushes do not replace one another.
            val contentPendingIntent = PendingIntentHelper.activityPendingIntent(
                this,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT
            )

            val channelId = resources.getString(2132280051)
            val channelName = resources.getString(2132280052)
            val channelDescription = resources.getString(2132280050)

            val notificationGroupKeys = resources.getStringArray(R.array.default_notification_group_keys)
            // A random entry is drawn for each push, so without a server key, messages spread over
            // the configured groups.
            val groupKeyIndex = Random.nextInt(notificationGroupKeys.size)
            // group id 默认从资源中提取，如果服务端指定，则取服务端
            val group = data["push_group_group_key"] ?: notificationGroupKeys[groupKeyIndex]
            // The group key doubles as the summary's notification id, so it must be numeric;
            // otherwise toInt throws and the failure handler logs it. Pushes in one group share,
            // and replace, a single summary.
            val groupId = group.toInt()
            var importance: Int? = null
            // On API 24 and later, the priority is push_importance_divide, or 4 when it is absent
            // or not a number. Below 24 it stays null, and buildNotification falls back to
            // PRIORITY_DEFAULT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = runCatching {
                    data["push_importance_divide"]?.toIntOrNull()
                }.getOrNull() ?: 4
            }
            val notificationManager = NotificationManagerCompat.from(this)
            // 创建NotificationChannel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later, the channel is created on every push; creating an existing
                // channel id again does not reset it.
                val channel = NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = channelDescription
                notificationManager.createNotificationChannel(channel)
            }

            val groupNotification = buildSummaryNotification(title, body, channelId, group)
            val notification = buildNotification(
                title,
                body,
                imgBitmap,
                imgType,
                contentPendingIntent,
                channelId,
                group,
                importance
            )

            logD {
                " groupId : $groupId,  $importance"
            }
            logD {
                " notification : $notification"
            }
            logD {
                " notificationGroup : $groupNotification"
            }

            // 要先发摘要通知
            notificationManager.notify(groupId, groupNotification)
            // Post-increment: this message uses the current id, which also keyed its
            // PendingIntent, and the next one gets id+1.
            notificationManager.notify(notificationId++, notification)
        }.onFailure {
            // Reached only for thrown exceptions; the early returns above skip it.
            logD {
                " error : ${it.message}"
            }
            it.printStackTrace()
        }
    }

    /**
     * The large icon is the loaded bitmap, or null after a failed load. Type "1" adds an expanded
     * big picture and hides the large icon there with bigLargeIcon(null); other types show the
     * bitmap only as the large icon.
     */
    private fun buildNotification(
        title: String?,
        body: String?,
        imgBitmap: Bitmap?,
        imgType: String?,
        contentPendingIntent: PendingIntent?,
        channelId: String,
        group: String?,
        importance: Int?
    ): Notification {
        logD { "buildNotification: $group $channelId" }

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setLargeIcon(imgBitmap)
            .setGroup(group)
            .setTicker(title)
            .setAutoCancel(true)
            .setPriority(importance ?: NotificationCompat.PRIORITY_DEFAULT)

        contentPendingIntent?.let {
            builder.setContentIntent(it)
        }

        when (imgType) {
            "1" -> { // 上图下文
                builder.setLargeIcon(imgBitmap)
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(imgBitmap).bigLargeIcon(null))
            }
        }
        return builder.build()
    }

    /**
     * A group summary with no content intent. It bundles the group's notifications and carries the
     * latest title and body.
     */
    private fun buildSummaryNotification(
        title: String?,
        body: String?,
        channelId: String,
        group: String?
    ): Notification {
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.app_icon)
            .setStyle(NotificationCompat.InboxStyle())
            .setGroupSummary(true)
            .setGroup(group)
        return builder.build()
    }
}

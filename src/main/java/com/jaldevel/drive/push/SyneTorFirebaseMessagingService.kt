/*
 * Receives Firebase Cloud Messaging pushes and turns them into grouped system notifications, and
 * reports FCM token changes. For each incoming message, the title, body and image settings come
 * from the data map, or from the notification part when one is present. When an image is wanted,
 * Glide loads it on the main thread, and the listener's callbacks pass control to showNotification
 * with or without a bitmap. showNotification filters by message type and by duplicate check,
 * handles silent pushes by starting album backup, and otherwise posts a group summary plus a child
 * notification. The companion fields lastMsgId and lastTitle are shared by all service instances
 * for de-duplication, and notificationId advances once per posted notification. Messages whose
 * data map is empty produce no notification in this class.
 */
package com.jaldevel.drive.push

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
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.R
import com.cyviren.compass.backup.album.PhotoBackupManager
import com.cyviren.compass.backup.album.VideoBackupManager
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.jaldevel.drive.base.BaseTracker
import com.cyviren.compass.extension.PendingIntentHelper
import com.cyviren.compass.fcmtoken.FcmTokenReporter
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor
import com.jaldevel.drive.statistics.LocalPushHandler
import com.jaldevel.drive.statistics.StatisticsLogger
import com.cyviren.compass.ui.MainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torsavio.united.core.util.thread.MainThreadHandler
import java.util.Calendar
import kotlin.math.roundToInt
import kotlin.random.Random

class SyneTorFirebaseMessagingService() : FirebaseMessagingService() {

    companion object {
        private const val TAG: String = "JaldevelFirebaseMessagingService"

        /**
         * Message id of the last message that passed the type and duplicate checks. It lives in
         * the companion, so it survives across service instances in the same process. An empty
         * value turns off the duplicate check.
         */
        private var lastMsgId: String = ""


        /**
         * Title of that same message, paired with lastMsgId. An empty value also turns off the
         * duplicate check.
         */
        private var lastTitle: String = ""
    }

    init {
        // Runs once for every service instance the system creates, not once per message.
        BaseTracker.track("push_weak")
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Starts at a random Int and is incremented after each child notification is posted. It also
     * serves as the PendingIntent request code, so each notification gets its own content intent.
     */
    private var notificationId: Int = Random.nextInt()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        mainHandler.post {
            // The received event is reported on the main looper, so it runs after this callback,
            // which usually runs on a worker thread.
            LocalPushHandler.reportReceived(remoteMessage.toIntent())
        }
        DebugLog.d(TAG, "remoteMessage: $remoteMessage" )

        if (remoteMessage.data.isNotEmpty()) {
            DebugLog.d(TAG, "Message data payload: " + remoteMessage.data )
            onDataMessage()
        }

        val remoteNotification = remoteMessage.notification
        // Handles messages that carry both a notification part and data. The data key
        // android_img_url wins over the notification's own imageUrl.
        if (remoteNotification != null && remoteMessage.data.isNotEmpty()) {
            val showImg = remoteMessage.data["show_img"]
            val imgUrl = remoteMessage.data["android_img_url"] ?: remoteNotification?.imageUrl
            // Any show_img value other than "0", including a missing one, starts an image load.
            // The notification is then shown from whichever Glide callback fires.
            if (!TextUtils.equals("0", showImg)) {
                val imgType = remoteMessage.data["android_img_type"]
                val imageListener =
                    createImageListener(remoteNotification?.title, remoteNotification?.body, imgType, remoteMessage)
                // Glide.with is called on the main thread. When this callback runs on another
                // thread, the request is posted to the main handler first.
                if (Looper.getMainLooper().thread != Thread.currentThread()) {
                    MainThreadHandler.mainHandler().post {
                        Glide.with(applicationContext)
                            .asBitmap()
                            .apply(buildImageRequest(imgType))
                            .load(imgUrl)
                            .addListener(imageListener)
                            .submit()
                    }
                } else {
                    Glide.with(applicationContext)
                        .asBitmap()
                        .apply(buildImageRequest(imgType))
                        .load(imgUrl)
                        .addListener(imageListener)
                        .submit()
                }
            }
            DebugLog.d(TAG, "Message Notification Body: ${remoteNotification?.body} imgUrl=$imgUrl")
        } else if (remoteMessage.data.isNotEmpty()) {
            val title = remoteMessage.data["title"]
            val body = remoteMessage.data["body"]
            val showImg = remoteMessage.data["show_img"]
            // With show_img "0" the notification is shown at once with no bitmap and no image
            // type.
            if (TextUtils.equals("0", showImg)) {
                showNotification(title, body, null, null, remoteMessage.data)
            } else {
                val imgType = remoteMessage.data["android_img_type"]
                // The image URL may be null here. If the load fails, onLoadFailed still shows a
                // text-only notification.
                val imgUrl = remoteMessage.data["android_img_url"]
                val imageListener = createImageListener(title, body, imgType, remoteMessage)
                if (Looper.getMainLooper().thread != Thread.currentThread()) {
                    MainThreadHandler.mainHandler().post {
                        Glide.with(applicationContext)
                            .asBitmap()
                            .apply(buildImageRequest(imgType))
                            .load(imgUrl)
                            .addListener(imageListener)
                            .submit()
                    }
                } else {
                    Glide.with(applicationContext)
                        .asBitmap()
                        .apply(buildImageRequest(imgType))
                        .load(imgUrl)
                        .addListener(imageListener)
                        .submit()
                }
                DebugLog.d(TAG, "data message body: $body imgUrl=$imgUrl")
            }
        }
    }

    // 创建适配大图和小图的请求
    private fun buildImageRequest(imgType: String?): RequestOptions {
        var builder: RequestOptions
        // Image type "1" sizes the bitmap for big-picture display at 135 by 95 dp. For example, at
        // density 3.0 the override is 405 by 285 px.
        builder = if (TextUtils.equals("1", imgType)) {
            val displayMetrics = applicationContext.resources.displayMetrics
            RequestOptions()
                .override((135 * displayMetrics.density).roundToInt(), (95 * displayMetrics.density).roundToInt())
        } else {
            RequestOptions()
        }
        // 组合变换及圆角效果
        builder = builder.transform(
            MultiTransformation(
                CenterCrop(), RoundedCorners((4 * applicationContext.resources.displayMetrics.density).roundToInt())
            )
        )
        // Every request gets a center crop plus 4 dp rounded corners, which is 12 px at density
        // 3.0.
        return builder
    }

    private fun onDataMessage() {

    }

    /**
     * token 变化时保存，并在与已保存的 token 不同时上报。
     */
    override fun onNewToken(token: String) {
        // The token is reported only when it differs from the stored value, so a repeated token is
        // not re-sent. Either way it is saved afterwards, so the next call compares against it.
        if (token != AppConfig.getInstance().getString("fcm_token_key", null)) {
            FcmTokenReporter(this).report(token)
        }
        saveFcmToken(token)
    }

    private fun saveFcmToken(token: String) {
        AppConfig.getInstance().putString("fcm_token_key", token)
    }

    private fun createImageListener(
        title: String?,
        body: String?,
        imgType: String?,
        remoteMessage: RemoteMessage
    ): RequestListener<Bitmap> {
        // Both callbacks return false so that Glide still completes its own handling. A failed
        // load still produces a notification, just without an image.
        return object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap?>?,
                isFirstResource: Boolean
            ): Boolean {
                DebugLog.d(TAG, "getRequestListener # onLoadFailed ${e?.message}")
                showNotification(title, body, null, imgType, remoteMessage.data)
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                DebugLog.d(TAG, "getRequestListener # onResourceReady ")
                showNotification(title, body, resource, imgType, remoteMessage.data)
                return false
            }
        }
    }

    private fun showNotification(
        title: String?,
        body: String?,
        bitmap: Bitmap?,
        imgType: String?,
        data: Map<String, String>
    ) {
        try {
            // A missing or non-numeric msg_type is treated as 1, which shouldShowPush always
            // allows.
            val msgType = data["msg_type"]?.toIntOrNull() ?: 1
            if (!shouldShowPush(msgType)) {
                StatisticsLogger.log("push_notification_discard")
                return
            }

            // 检查是否重复
            if (isDuplicate(lastMsgId, lastTitle, data)) {
                return
            }

            // 更新lastMsgId 及lastTitle
            lastMsgId = data["msg_id"] ?: ""
            lastTitle = data["title"] ?: ""

            mainHandler.post {
                LocalPushHandler.reportPushData(data)
            }
            // toString turns a missing value into "null", so only an explicit "1" marks the push
            // as silent.
            val isSilentPush = TextUtils.equals("1", data["silent_push"].toString())
            // Silent pushes post no notification. They only report and may start album backup.
            if (isSilentPush) {
                LocalPushHandler.reportSilent(data)
                // silent push触发相册备份
                triggerAlbumBackup(data)
                return
            }
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("jumplink", resolveJumpLink(data))
            // Every data entry is copied as a string extra, so MainActivity receives the full
            // payload.
            data.forEach { (key, value) -> intent.putExtra(key, value) }
            intent.putExtra("extra_time", System.currentTimeMillis())

            // On realme devices the notification id is also passed in the intent extras.
            if (isRealmeDevice()) {
                intent.putExtra("notification_id", notificationId)
            }

            // FLAG_ONE_SHOT lets the PendingIntent fire only once.
            val contentIntent = PendingIntentHelper.getActivity(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )

            //创建通知栏
            val channelId = resources.getString(R.string.default_notification_channel_id)

            val channelName = resources.getString(R.string.default_notification_channel_name)
            val channelDescription =
                resources.getString(R.string.default_notification_channel_des)
            val notificationGroupIds = resources.getStringArray(R.array.default_notification_group_keys)
            val randomVal = Random.nextInt(notificationGroupIds.size)
            // An explicit push_group_group_key wins. Otherwise a key is picked at random from the
            // resource array.
            val notificationGroupId = data["push_group_group_key"] ?: notificationGroupIds[randomVal]
            // The group key must be numeric because it becomes the summary's notification id. A
            // non-numeric key throws, the outer catch handles it, and nothing is posted.
            val notificationGroupIntId = Integer.parseInt(notificationGroupId)
            val importance : Int? = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               // A missing or unparsable value falls back to 4. Below API 24 the value stays null
               // and the default priority is used.
               runCatching { data["push_importance_divide"]?.toIntOrNull() }.getOrNull() ?: 4
            } else { null }

            val notificationManager = NotificationManagerCompat.from(this)
            // Channels exist only from API 26. Creating a channel that already exists with the
            // same id does not make a duplicate, so calling this on every message is tolerated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationChannel.description = channelDescription
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val notificationGroup = buildGroupSummary(title, body, channelId, notificationGroupId)
            val notificationInfo =
                buildNotification(title, body, bitmap, imgType, contentIntent, channelId, notificationGroupId, importance)

            DebugLog.d(TAG, " groupId : $notificationGroupIntId,  $importance")

            DebugLog.d(TAG, " notification : $notificationInfo")
            DebugLog.d(TAG, " notificationGroup : $notificationGroup")
            // The summary is posted under the group's integer id, so each new message in a group
            // replaces that group's summary.
            notificationManager.notify(
                notificationGroupIntId,
                notificationGroup
            )
            // The child is posted under the current notificationId, and the counter then advances
            // so the next message does not replace this one.
            notificationManager.notify(notificationId++, notificationInfo)
        } catch (e: Throwable) {
            // Any failure is logged and swallowed, so the service never crashes on a bad payload.
            DebugLog.d(TAG, " error : ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Reports a duplicate only when both stored values are non-empty and the new msg_id and title
     * match them. For example, last ("42", "Hi") and new {msg_id=42, title=Hi} gives true, while a
     * stored empty title always gives false.
     */
    private fun isDuplicate(lastId: String, lastTitle: String, map: Map<String, String>): Boolean {
        if (lastId.isEmpty() || lastTitle.isEmpty()) {
            return false
        }
        return map["msg_id"] == lastId && map["title"] == lastTitle
    }

    /**
     * Builds an InboxStyle summary marked as the group summary, so the system bundles the children
     * of the same group under it.
     */
    private fun buildGroupSummary(title: String?, body: String?, channelId: String, notificationGroupId: String?):Notification {
        val notificationGroup = NotificationCompat.Builder(
            this,
            channelId
        )
            .setContentTitle(title).setContentText(body)
            .setSmallIcon(R.drawable.ic_push_24)
            .setStyle(NotificationCompat.InboxStyle())
            .setGroupSummary(true)
            .setGroup(notificationGroupId)
            .build()
        return notificationGroup
    }

    /**
     * Builds the visible child notification in the same group. It auto-cancels on tap and uses
     * PRIORITY_DEFAULT when importance is null.
     */
    private fun buildNotification(
        title: String?,
        body: String?,
        bitmap: Bitmap?,
        imgType: String?,
        contentIntent: PendingIntent?,
        channelId: String,
        notificationGroupId: String?,
        importance: Int?,
    ):Notification {
        DebugLog.d(TAG, "buildNotification: $notificationGroupId $channelId")
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setSmallIcon(R.drawable.ic_push_24)
        notificationBuilder.setContentTitle(title)
            .setContentText(body)
            .setLargeIcon(bitmap)
            .setGroup(notificationGroupId)
            .setTicker(title)
            .setAutoCancel(true)
            .setPriority(importance ?: NotificationCompat.PRIORITY_DEFAULT)
        contentIntent?.let { notificationBuilder.setContentIntent(it) }
        // Image type "1" switches to BigPictureStyle. Passing null to bigLargeIcon hides the large
        // icon while the notification is expanded.
        if (imgType == "1") {
            notificationBuilder.setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
        }
        val notification = notificationBuilder.build()
        return notification
    }

    /**
     * Type 2 is shown only when the app is in the background and the hour is 7 through 22
     * inclusive, so 22:30 passes and 23:05 is discarded. All other types are always shown.
     */
    private fun  shouldShowPush(msgType: Int): Boolean {
        return when (msgType) {
            2 -> {
                // 仅在 7 点到 22 点之间展示
                !(ActivityLifecycleManager.isAppForeground()) &&
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY) in 7..22
            }
            else -> true
        }
    }

    private fun resolveJumpLink(data: Map<String, String>): String? {
        // 优先使用url参数，其次使用jumplink参数
        val url = data["url"]
        val jumpLink = data["jumplink"]
        // The url is used only when it is non-empty, differs from jumplink, and push_from is empty
        // or missing. For example, url "a" and jumplink "b" with no push_from gives "a", but with
        // push_from "x" it gives "b".
        return if (!TextUtils.equals(url, jumpLink) && !TextUtils.isEmpty(url) && TextUtils.isEmpty(data["push_from"])) {
            url
        } else {
            jumpLink
        }
    }

    private fun triggerAlbumBackup(data: Map<String, String>) {
        // 电池状态不满足且未连接电源时直接返回
        if (BatteryMonitor.isLowPower() && !BatteryMonitor.isPowerConnected()) {
            // Backup is skipped only when the battery is low and no charger is connected.
            return
        }

        AlbumBackupConfig().also {
            if (it.isPhotoBackupEnabled() || it.isVideoBackupEnabled()) {
                // The backup report is sent only when photo or video backup is enabled. Both
                // managers' startBackup calls still run either way.
                LocalPushHandler.reportAlbumBackup(data)
            }
        }

        // 触发相册备份
        PhotoBackupManager(BaseApplication.getApp()).startBackup()
        VideoBackupManager(BaseApplication.getApp()).startBackup()
    }

    fun isRealmeDevice(): Boolean {
        // Matches the manufacturer string case-insensitively, so "Realme" and "REALME" also match.
        return Build.MANUFACTURER?.equals("realme", ignoreCase = true) ?: false
    }
}

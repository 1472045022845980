package com.torsavio.united.jkeng.daemon

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * State of the keep-alive daemon in the current process. The notification and the callback are
 * handed in by KeepAliveDaemon.start in every process that runs it; the switches live in shared
 * preferences so the main process and the daemon processes see the same values.
 */
@SuppressLint("StaticFieldLeak")
object DaemonHelper {

    private const val PREFS = "jkeng_daemon"
    private const val KEY_ENABLED = "daemon_enabled"
    private const val KEY_NOTIFICATION = "foreground_notification_enabled"
    private const val KEY_FOREGROUND = "app_in_foreground"

    private var context: Context? = null
    private var notification: Notification? = null
    private var notificationId = 0
    private var callback: IKeepAliveCallback? = null

    internal fun init(context: Context, notification: Notification?, notificationId: Int, callback: IKeepAliveCallback?) {
        this.context = context.applicationContext ?: context
        this.notification = notification
        this.notificationId = notificationId
        this.callback = callback
    }

    /** The application context; throws if KeepAliveDaemon.start has not run in this process. */
    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("KeepAliveDaemon.start has not run")

    internal fun prefs(context: Context): SharedPreferences =
        @Suppress("DEPRECATION")
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)

    internal fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    internal fun setEnabled(context: Context, enabled: Boolean) = putBoolean(context, KEY_ENABLED, enabled)

    internal fun setNotificationEnabled(context: Context, enabled: Boolean) =
        putBoolean(context, KEY_NOTIFICATION, enabled)

    internal fun setAppForeground(context: Context, foreground: Boolean) =
        putBoolean(context, KEY_FOREGROUND, foreground)

    /** Enabled unless switched off through DaemonManager, and only while the app wants it. */
    @JvmStatic
    fun isDaemonEnabled(): Boolean {
        val context = context ?: return false
        return prefs(context).getBoolean(KEY_ENABLED, true) && callback?.isKeepAliveEnabled() == true
    }

    /** The notification that the app handed in, or null when it gave none. */
    @JvmStatic
    fun getNotifyBar(): Notification? = notification

    @JvmStatic
    fun getForegroundNotification(): Notification? = notification

    @JvmStatic
    fun getForegroundNotificationId(): Int = notificationId

    /** Whether the user lets the permanent notification show. */
    @JvmStatic
    fun getForegroundNotificationSwitch(): Boolean {
        val context = context ?: return false
        return prefs(context).getBoolean(KEY_NOTIFICATION, true)
    }

    /**
     * Since Android 12 a foreground service may be started only while the app is in front, which
     * the main process reports through DaemonManager.onAppFrontAndRearSwitching.
     */
    @JvmStatic
    fun canStartForegroundService(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val context = context ?: return false
        return prefs(context).getBoolean(KEY_FOREGROUND, false)
    }

    /** The main process was woken up by the component named from. */
    @JvmStatic
    fun recordWakeUp(from: String) {
        callback?.onPullUp(from)
    }

    /** The component named from was started again by another daemon process. */
    @JvmStatic
    fun markPulled(from: String) {
        callback?.onPullUp(from)
    }
}

/*
 * Implemented by the activity hosting the notification so it can close it.
 */
package com.jaldevel.drive.ui.preview.audio.notification

/**
 * 通知栏承载 Activity，实现该接口用来关闭通知栏
 */
interface INotificationHost {
    fun closeNotification()
}

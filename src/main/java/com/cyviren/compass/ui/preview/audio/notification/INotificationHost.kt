package com.cyviren.compass.ui.preview.audio.notification

/**
 * 通知宿主接口
 */
interface INotificationHost {
    // 取消通知
    fun cancelNotification()
}

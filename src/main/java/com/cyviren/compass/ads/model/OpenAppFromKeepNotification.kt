package com.cyviren.compass.ads.model

import androidx.annotation.Keep

/**
 * 打开应用：通知栏
 */
@Keep
internal object OpenAppFromKeepNotification : OpenAppFrom

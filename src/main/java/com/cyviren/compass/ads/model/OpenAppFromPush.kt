package com.cyviren.compass.ads.model

import androidx.annotation.Keep

/**
 * 打开应用：推送
 */
@Keep
internal object OpenAppFromPush : OpenAppFrom

package com.cyviren.compass.ads.model

import androidx.annotation.Keep

/**
 * 打开应用：无来源
 */
@Keep
object OpenAppFromNone : OpenAppFrom

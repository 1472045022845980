package com.cyviren.compass.ads.model

import androidx.annotation.Keep

/**
 * 打开应用：icon
 */
@Keep
internal object OpenAppFromIcon : OpenAppFrom

package com.cyviren.compass.ads.model

import androidx.annotation.Keep

/**
 * 打开应用：其它应用或文件
 */
@Keep
internal object OpenAppFromOtherAppOrFile : OpenAppFrom

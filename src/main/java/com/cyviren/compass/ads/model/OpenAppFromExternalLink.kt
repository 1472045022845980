package com.cyviren.compass.ads.model

import androidx.annotation.Keep

/**
 * 打开应用：外链
 */
@Keep
internal object OpenAppFromExternalLink : OpenAppFrom

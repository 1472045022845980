package com.cyviren.compass.ads.mixout

import androidx.annotation.Keep

/**
 * 混合广告显示类型
 */
@Keep
interface MixShowType

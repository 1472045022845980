package com.cyviren.compass.ads.mixout

import androidx.annotation.Keep

/**
 * 广告展示过程中回调的状态
 */
@Keep
sealed interface MixShowState

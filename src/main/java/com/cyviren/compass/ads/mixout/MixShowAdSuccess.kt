package com.cyviren.compass.ads.mixout

import androidx.annotation.Keep

/**
 * 展示成功:
 */
@Keep
internal object MixShowAdSuccess : MixShowState

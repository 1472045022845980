package com.torsavio.united.international.ads.adsource.nativead

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A caller's own layout for a native ad: the image views to fill with the ad's image, the title
 * view, the views that open the ad when tapped (the whole ad when empty) and the view whose
 * showing counts as the exposure (the whole ad when 0).
 */
data class NativeViewParams(
    @LayoutRes val layoutId: Int,
    val mediaViewIds: List<Int> = emptyList(),
    @IdRes val titleViewId: Int = 0,
    val adViewIds: List<Int> = emptyList(),
    @IdRes val lifeCycleId: Int = 0
)

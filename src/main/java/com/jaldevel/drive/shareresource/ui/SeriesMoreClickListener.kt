/*
 * Zero-argument callback that forwards each invocation to `onMoreSeriesBtnClick` on the fragment.
 */
package com.jaldevel.drive.shareresource.ui

import kotlin.jvm.functions.Function0
import com.cyviren.compass.shareresource.ui.DetailContentFragment

class SeriesMoreClickListener(
    private val fragment: DetailContentFragment
) : Function0<Unit> {
    override fun invoke() {
        onMoreClick()
    }

    fun onMoreClick() {
        fragment.onMoreSeriesBtnClick()
    }
}

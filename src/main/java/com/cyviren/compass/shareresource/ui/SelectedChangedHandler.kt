/*
 * A no-argument function that calls the fragment's onSelectedChanged each time it runs and adds no
 * logic of its own.
 */
package com.cyviren.compass.shareresource.ui

import kotlin.jvm.internal.Lambda

private class SelectedChangedHandler(
    private val fragment: SearchRecommendFragment
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        fragment.onSelectedChanged()
    }
}

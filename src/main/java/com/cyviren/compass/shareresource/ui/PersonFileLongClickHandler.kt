/*
 * A one-parameter function that passes a long-pressed position to the fragment's
 * onPersonFileLongClick; no file is passed.
 */
package com.cyviren.compass.shareresource.ui

import kotlin.jvm.internal.Lambda

private class PersonFileLongClickHandler(
    private val fragment: SearchRecommendFragment
) : Lambda<Unit>(1), (Int) -> Unit {

    override fun invoke(position: Int) {
        fragment.onPersonFileLongClick(position)
    }
}

/*
 * A two-parameter function that passes a clicked cloud file, possibly null, and its position
 * unchanged to the fragment's onPersonFileClick.
 */
package com.cyviren.compass.shareresource.ui

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import kotlin.jvm.internal.Lambda

private class PersonFileClickHandler(
    private val fragment: SearchRecommendFragment
) : Lambda<Unit>(2), Function2<CloudFile?, Int, Unit> {

    override fun invoke(file: CloudFile?, position: Int) {
        fragment.onPersonFileClick(file, position)
    }
}

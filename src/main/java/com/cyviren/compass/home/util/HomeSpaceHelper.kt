/*
 * Groups a capacity bar presenter, a file count loader and a count animator for one view, creating
 * each lazily on first access.
 */
package com.cyviren.compass.home.util

import com.cyviren.compass.home.capacity.CapacityBarPresenter
import com.cyviren.compass.home.capacity.ICapacityBarView
import com.cyviren.compass.home.widget.FileCountIncreaseAnimator

class HomeSpaceHelper(val view: ICapacityBarView) {
    val capacityPresenter by lazy { CapacityBarPresenter(view) }

    val fileCountHelper by lazy {
        FileCountLoader()
    }

    val increaseAnimator by lazy {
        FileCountIncreaseAnimator()
    }
}

/*
 * Swaps a view in its parent for another view at the same child index, with the same layout params
 * and id, and can put the original back. The parent and index are found on the first successful
 * showView and cached. This is what lets restoreSourceView work after the source has been removed
 * from its parent.
 */
package com.torsavio.united.widget.skeleton

import android.view.View
import android.view.ViewGroup
import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException

class SkeletonSwitcher(private val sourceView: View) {
    private var sourceIndex: Int = 0

    private var parentGroup: ViewGroup? = null
    var replacementView: View? = null
        private set

    var currentView: View? = sourceView
        private set

    /**
     * Once a parent is known this returns true without searching again, so the index stays the one
     * found first. With no parent it throws when Logger.enable is set, and returns false
     * otherwise.
     */
    private fun findSourceIndex(): Boolean {
        if (parentGroup == null) {
            parentGroup = sourceView.parent as? ViewGroup
            parentGroup?.let {
                val viewCount = it.childCount

                if (viewCount > 0) {
                    var index = 0
                    do {
                        when (sourceView) {
                            it.getChildAt(index) -> {
                                sourceIndex = index
                                return true
                            }
                        }
                    } while (++index < viewCount)
                }
            } ?: run {
                // Only fail loudly while debug logging is on
                if (Logger.enable) {
                    throw DevelopException("the source view have not attach to any view")
                }
                return false
            }
        }

        return parentGroup != null
    }

    fun showView(view: View) {
        // The new view is detached from any old parent first, because addView rejects a view that
        // already has one.
        if (currentView == view) return
        (view.parent as? ViewGroup)?.removeView(view)

        if (findSourceIndex()) {
            replacementView = view
            parentGroup?.removeView(currentView)
            // The replacement takes the source's id, so lookups by that id find it.
            replacementView?.run {
                id = sourceView.id
            }
            parentGroup?.addView(replacementView, sourceIndex, sourceView.layoutParams)
            currentView = replacementView
        }
    }

    fun restoreSourceView() {
        // Does nothing until showView has found a parent.
        parentGroup?.let {
            it.removeView(currentView)
            it.addView(sourceView, sourceIndex, sourceView.layoutParams)
            currentView = sourceView
            replacementView = null
        }
    }
}

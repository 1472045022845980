/*
 * Gates a subclass's one-time setup behind two events: startLoad being called and the view being
 * created, in either order. onViewCreated resets alreadyLoaded, so onLoad can run again for a new
 * view. onLoad sets the flag, so overrides must call super to keep the once-per-view rule.
 */
package com.jaldevel.drive.shareresource.ui

import android.os.Bundle
import android.view.View

abstract class BaseRichFragment : AbsShareResourceFeedFragment() {
    protected var lazyLoadTrigger: Boolean = false

    protected var alreadyLoaded: Boolean = false

    open fun onLoad() {
        alreadyLoaded = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alreadyLoaded = false
        if (onCheckLoadable()) {
            onLoad()
        }
    }

    private fun onCheckLoadable(): Boolean {
        // Loads at most once per view, only after both startLoad and view creation, whichever happens last.
        return lazyLoadTrigger && isViewCreated && alreadyLoaded.not()
    }

    fun startLoad() {
        lazyLoadTrigger = true
        if (onCheckLoadable()) {
            onLoad()
        }
    }
}

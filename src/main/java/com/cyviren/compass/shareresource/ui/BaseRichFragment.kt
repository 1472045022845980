package com.cyviren.compass.shareresource.ui

import android.os.Bundle
import android.view.View

abstract class BaseRichFragment : AbsShareResourceFeedFragment() {

    /**
     * 触发点1：当onViewCreated之后，如果属性被设置为true的话，那么就触发加载
     */
    protected var lazyLoadTrigger = false

    /**
     * Loadable once loading was requested, the view exists and nothing was loaded into this view yet
     */
    private fun onCheckLoadable() = lazyLoadTrigger && isViewCreated && !alreadyLoaded

    /**
     * 懒加载，当符合加载条件的时候调用,子类重写此方法
     */
    open fun onLoad() {
        // Set here, so overrides must call super, or a later check lets onLoad run again.
        alreadyLoaded = true
    }

    /**
     * 是否已经加载过
     */
    protected var alreadyLoaded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alreadyLoaded = false
        if (onCheckLoadable()) {
            onLoad()
        }
    }

    /**
     * Works in either order: before the view exists, onViewCreated does the load; after, it
     * happens here.
     */
    fun startLoad() {
        lazyLoadTrigger = true
        if (onCheckLoadable()) {
            onLoad()
        }
    }
}

/*
 * A bundle-building callback that stores the searchVideo flag captured at construction under the
 * key extra_search_video.
 */
package com.jaldevel.drive.shareresource.ui

import com.torsavio.kotlin.extension.BundleScope

/**
 * Bundle DSL 闭包外提类：把"视频搜索"开关写入 bundle 的 extra_search_video。
 */
internal class ExtraSearchVideoSetter(
    private val searchVideo: Boolean
) : (BundleScope) -> Unit {
    override fun invoke(bundle: BundleScope) {
        with(bundle) { "extra_search_video" - searchVideo }
    }
}

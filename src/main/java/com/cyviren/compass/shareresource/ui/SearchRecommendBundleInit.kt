/*
 * A one-parameter function that writes both held flags into a bundle scope, under the keys
 * "extra_search_video" and "extra_start_search", using the minus operator that applies inside that
 * scope.
 */
package com.cyviren.compass.shareresource.ui

import com.torsavio.kotlin.extension.BundleScope
import kotlin.jvm.internal.Lambda

private class SearchRecommendBundleInit(
    private val extraSearchVideo: Boolean,
    private val extraStartSearch: Boolean
) : Lambda<Unit>(1), (BundleScope) -> Unit {

    override fun invoke(bundle: BundleScope) {
        with(bundle) {
            "extra_search_video" - extraSearchVideo
            "extra_start_search" - extraStartSearch
        }
    }
}

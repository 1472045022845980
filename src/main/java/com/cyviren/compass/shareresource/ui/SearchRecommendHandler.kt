/*
 * Handles message codes 1234 through 1237 on the search recommendation fragment. It calls
 * onFileOperateFinished when the fragment is not in view mode, then reruns the search with the
 * fragment's current text.
 */
package com.cyviren.compass.shareresource.ui

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel

internal class SearchRecommendHandler(
    private val fragment: SearchRecommendFragment,
    private val viewModel: SearchViewModel
) : BaseHandler<SearchRecommendFragment>(fragment) {

    override fun handleMessage(reference: SearchRecommendFragment, msg: Message) {
        when (msg.what) {
            1234, 1235, 1236, 1237 -> {
                if (!reference.isViewMode) {
                    reference.onFileOperateFinished()
                }
                viewModel.search(reference.getCurrentSearchText())
            }

            else -> {}
        }
    }

    /**
     * Lists the same four codes that handleMessage acts on.
     */
    override fun isHandledWhat(what: Int): Boolean {
        return what == 1234 || what == 1235 || what == 1236 || what == 1237
    }

}

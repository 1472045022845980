package com.cyviren.compass.shareresource.ui

import android.os.Message
import com.cyviren.compass.base.utils.BaseHandler
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel

/**
 * Keeps the search page's cloud file section in step with file operations: when the cloud files
 * change (message 1090, sent after a delete, move or rename elsewhere), the file search runs
 * again for the current text and the page leaves edit mode.
 */
class FileOperateHandler(
    fragment: SearchRecommendFragment,
    private val vm: SearchViewModel
) : BaseHandler<SearchRecommendFragment>(fragment) {

    override fun canHandle(what: Int): Boolean = what == 1090

    override fun handleMessage(reference: SearchRecommendFragment, message: Message) {
        if (!reference.isAdded) return
        vm.refreshCloudFiles()
        reference.onFileOperateFinished()
    }
}

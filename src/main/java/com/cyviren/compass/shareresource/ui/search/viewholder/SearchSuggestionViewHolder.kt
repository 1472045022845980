/*
 * Shows a flow of default search suggestions and turns a tap on one into a search. show returns
 * early unless DeviceUtil reports the device as supported. Otherwise it shows the root and binds
 * the list. Each tap reports a trace event, copies the text into the host's search box when the
 * host is a NewSearchActivity, then calls the fragment's doSearch.
 */
package com.cyviren.compass.shareresource.ui.search.viewholder

import androidx.fragment.app.FragmentActivity
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.lib_business_share_resource.bindings.FlowLayoutBinding
import com.cyviren.compass.shareresource.ui.NewSearchActivity
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment
import com.cyviren.compass.shareresource.ui.view.bindSuggestions
import com.cyviren.compass.shareresource.viewmodel.SearchViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.util.DeviceUtil

class SearchSuggestionViewHolder(
        private val fragment: SearchRecommendFragment,
        vm: SearchViewModel,
        private val binding: FlowLayoutBinding
) {

    private val activity: FragmentActivity?
        get() = fragment.activity

    /**
     * Fetched on the first show and reused by every later call.
     */
    private val suggestions by lazy { DeviceUtil.getDefaultSuggestions() }

    fun hide() {
        ViewUtils.hide(binding.root)
    }

    fun show(index: Int) {
        if (!DeviceUtil.isSupportedDevice()) {
            return
        }
        ViewUtils.show(binding.root)
        // An empty list leaves the layout visible but disabled.
        binding.setEnabled(suggestions.isNotEmpty())

        val list = suggestions
        binding.flowLayout.bindSuggestions(list) { suggestion ->
            EventTraceReporter.viewEventTrace(
                "search_result_explore_click",
                "search_result",
                "$index"
            ) {
                // The position is one-based, so the third suggestion is sent as 3. For a repeated
                // string, indexOf gives the first match.
                to("type", "${list.indexOf(suggestion) + 1}")
            }

            // Read at tap time. A detached fragment yields null, so the box text is skipped but
            // the search still runs.
            val activity = (activity as? NewSearchActivity)
            activity?.mSearchBox?.setText(suggestion)
            fragment.doSearch(suggestion)
        }
    }
}

/*
 * Runs a search for trimmed, non-blank query text that differs from the fragment's current text.
 */
package com.cyviren.compass.shareresource.ui

internal class SearchAction(private val query: String, private val owner: SearchWebResultFragment) {

    operator fun invoke() {
        val searchText = query.trim()
        if (searchText.isBlank()) return
        if (owner.searchText == searchText) return
        // Other host activities skip the search box update, but the search still runs.
        val activity = owner.activity as? com.cyviren.compass.shareresource.ui.NewSearchActivity
        activity?.mSearchBox?.let {
            it.setText(searchText)
        }
        owner.pageVm.search(searchText)
    }
}

/*
 * Builds the search result sections for three result groups (share resource, seed and dSite),
 * cutting each group to its own limit. The limits are mutable state that persists across calls to
 * buildSections. A caller raises one limit with its increase method and rebuilds the sections, or
 * calls resetLimits to go back to the starting counts. A group is shown in full, ignoring its
 * limit, when it is the only non-empty group.
 */
package com.cyviren.compass.shareresource.ui.adapter

import com.cyviren.compass.shareresource.model.SearchResult
import com.cyviren.compass.shareresource.model.SearchResultSection
import com.cyviren.compass.shareresource.widget.FlatItemType
import com.cyviren.compass.shareresource.widget.SectionWrapper

class SearchSectionBuilder {
    /**
     * These limits apply only when some other group is also non-empty. Each increase method adds a
     * step equal to the limit's starting value: 5, 10 and 5.
     */
    private var shareResourceLimit = 5
    private var seedLimit = 10
    private var dSiteLimit = 5

    fun increaseShareResourceLimit() {
        shareResourceLimit += 5
    }

    fun increaseSeedLimit() {
        seedLimit += 10
    }

    fun increaseDSiteLimit() {
        dSiteLimit += 5
    }

    fun buildSections(
        shareResourceList: List<SearchResult>,
        shareResourceLabel: String,
        seedList: List<SearchResult>,
        seedLabel: String,
        dSiteList: List<SearchResult>,
        dSiteLabel: String
    ): List<SearchResultSection> {
        // Sections are added in a fixed order: share resource, then seed, then dSite. An empty
        // input list adds no section, so three empty lists give an empty result.
        val sections = mutableListOf<SearchResultSection>()

        if (shareResourceList.isNotEmpty()) {
            // share_resource分组显示
            val displayCount = if (seedList.isEmpty() && dSiteList.isEmpty()) {
                shareResourceList.size
            } else {
                shareResourceLimit
            }

            // take copes with a count larger than the list. With a limit of 5 and 3 items, all 3
            // show. With 12 items, only 5 show and the fifth constructor argument is true, marking
            // that more items exist. The last argument is 0 here, 1 for seed and 2 for dSite.
            val limitedShareResource = shareResourceList.take(displayCount)
            sections.add(
                SearchResultSection(
                    limitedShareResource,
                    shareResourceLabel,
                    true,
                    true,
                    limitedShareResource.size < shareResourceList.size,
                    0
                )
            )
        }

        if (seedList.isNotEmpty()) {
            // seed分组显示
            val displayCount = if (shareResourceList.isEmpty() && dSiteList.isEmpty()) {
                seedList.size
            } else {
                seedLimit
            }

            val limitedSeed = seedList.take(displayCount)
            sections.add(
                SearchResultSection(
                    limitedSeed,
                    seedLabel,
                    true,
                    true,
                    limitedSeed.size < seedList.size,
                    1
                )
            )
        }

        if (dSiteList.isNotEmpty()) {
            // dSite分组显示
            val displayCount = if (shareResourceList.isEmpty() && seedList.isEmpty()) {
                dSiteList.size
            } else {
                dSiteLimit
            }

            val limitedDSite = dSiteList.take(displayCount)
            sections.add(
                SearchResultSection(
                    limitedDSite,
                    dSiteLabel,
                    true,
                    true,
                    limitedDSite.size < dSiteList.size,
                    2
                )
            )
        }

        return sections
    }

    /**
     * Without this call, limits raised for one result set carry over into every later
     * buildSections call.
     */
    fun resetLimits() {
        shareResourceLimit = 5
        seedLimit = 10
        dSiteLimit = 5
    }

    companion object {
        /**
         * Builds a new wrapper of the EMPTY_LIST item type on each call, with no section or result
         * attached.
         */
        fun emptyListItem(): SectionWrapper<SearchResultSection, SearchResult>? {
            return SectionWrapper<SearchResultSection, SearchResult>(FlatItemType.EMPTY_LIST)
        }

        fun topFooterItem(): SectionWrapper<SearchResultSection, SearchResult> {
            return SectionWrapper<SearchResultSection, SearchResult>(FlatItemType.TOP_FOOTER)
        }
    }
}

/*
 * Builds a category page fragment whose only argument is the category's classId.
 */
package com.cyviren.compass.resource.group.ui.home

import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupCategory

fun newInstance(category: GroupCategory?): ResourceGroupDiscoverCategoryFragment {
    return ResourceGroupDiscoverCategoryFragment().apply {
        arguments = androidx.core.os.bundleOf(
            "PARAM_CATEGORY_ID" to (category?.classId ?: 0L)
        )
    }
}

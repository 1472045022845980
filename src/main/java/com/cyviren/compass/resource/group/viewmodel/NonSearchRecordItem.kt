/*
 * Predicate that is true for any record that is not a SearchResourceRecordItem, so removeAll with
 * it strips the question square entrances from a list.
 */
package com.cyviren.compass.resource.group.viewmodel

import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData
import com.jaldevel.drive.resource.group.base.domain.job.server.response.SearchResourceRecordItem

internal object NonSearchRecordItem : (BaseSearchResourceRecordData) -> Boolean {
    override fun invoke(recordData: BaseSearchResourceRecordData): Boolean =
        recordData !is SearchResourceRecordItem
}

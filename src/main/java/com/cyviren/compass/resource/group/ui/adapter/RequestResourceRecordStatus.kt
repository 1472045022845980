/*
 * Pairs a category id, used as pager item id, with its name.
 */
package com.cyviren.compass.resource.group.ui.adapter

data class RequestResourceRecordStatus(
    val categoryId: Int,
    val categoryName: String
)

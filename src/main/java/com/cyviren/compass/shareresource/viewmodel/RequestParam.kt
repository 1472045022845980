/*
 * Bundles the page number, year and category filters, and refresh flags for one list request.
 */
package com.cyviren.compass.shareresource.viewmodel

data class RequestParam(
    val isPullRefresh: Boolean,
    val isChangeQuery: Boolean,
    val requestPage: Int,
    val year: String,
    val category: String
)

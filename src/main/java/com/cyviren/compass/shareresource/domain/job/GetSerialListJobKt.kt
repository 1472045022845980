/*
 * Paging defaults used by GetSerialListJobSender for the serial list request.
 */
package com.cyviren.compass.shareresource.domain.job

internal const val DEFAULT_PAGE_SIZE = 2000

internal const val FIRST_PAGE = 1

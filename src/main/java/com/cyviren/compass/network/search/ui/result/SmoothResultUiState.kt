/*
 * Holds a status, a data source number, and up to three nullable results: one sniffed ResourceItem
 * and two ShareResourceDataItem values. Every field is a var defaulting to 0 or null. The factory
 * below sets only serverUrlData, leaving the other two results null.
 */
package com.cyviren.compass.network.search.ui.result

import com.jaldevel.drive.sniffer.model.ResourceItem
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem

data class SmoothResultUiState(
    var status: Int = 0,
    var dataSource: Int = 0,
    var sniffingData: ResourceItem? = null,
    var serverUrlData: ShareResourceDataItem? = null,
    var serverFeatureData: ShareResourceDataItem? = null
)

/** A result found by the server for the page's url (data source 2). */
fun SmoothResultUiState(status: Int, dataSource: Int, videoList: ShareResourceDataItem?) =
    SmoothResultUiState(status = status, dataSource = dataSource, serverUrlData = videoList)

/*
 * Builds the detail fragment, storing its keyword and file list under the same argument keys the
 * fragment reads back.
 */
@file:JvmName("RequestResourceRecordDetailFragmentKt")

package com.cyviren.compass.resource.group.ui.request

import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceFileItem
import com.torsavio.kotlin.extension.Bundle

fun newInstance(keyword: String, fileList: MutableList<ResourceFileItem>): RequestResourceRecordDetailFragment {
    val fragment = RequestResourceRecordDetailFragment()
    fragment.arguments = Bundle {
        "param_keyword" - keyword
        "param_filelist" - fileList
    }
    return fragment
}

package com.cyviren.compass.resource.group.ui.request

import com.torsavio.kotlin.extension.Bundle

/**
 * Group id is stored in the arguments Bundle under "param_group_id" so it survives fragment
 * recreation.
 */
fun newInstance(groupId: String) = RequestResourceRecordFragment().apply {
    arguments = Bundle {
        "param_group_id" - groupId
    }
}

package com.jaldevel.drive.resource.group.base.domain.job.server.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A report against a group's search record: the chosen complaint types and reasons, and the user's words. */
@Parcelize
data class ComplainPostRequest(
    val types: String = "",
    val reasonIds: String = "",
    val description: String = ""
) : Parcelable

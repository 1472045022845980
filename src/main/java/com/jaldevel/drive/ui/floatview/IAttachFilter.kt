package com.jaldevel.drive.ui.floatview

import android.app.Activity

/**
 * A predicate over an Activity; true means attaching is allowed.
 */
interface IAttachFilter {
    fun canAttach(activity: Activity): Boolean
}

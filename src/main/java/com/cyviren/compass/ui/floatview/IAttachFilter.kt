/*
 * One-method interface that answers, for a given Activity, whether attaching should happen.
 */
package com.cyviren.compass.ui.floatview

import android.app.Activity

interface IAttachFilter {
    fun shouldAttach(activity: Activity): Boolean
}

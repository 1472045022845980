/*
 * Rethrows an IllegalStateException whose message gains diagnostic text: the activity, fragment
 * and fragment view names when a fragment is given, and the cursor's column count and names when a
 * cursor is given.
 */
package com.cyviren.compass.files.ui.cloudfile

import android.database.Cursor
import android.view.View
import com.cyviren.compass.ui.widget.BaseFragment

class ExceptionContextHelper(private val fragment: BaseFragment?, private val view: View?, private val cursor: Cursor?) {
    fun rethrowWithContext(ex: IllegalStateException) {
        var addition = ""

        if (fragment != null) {
            addition += "\nactivity=${fragment.activity?.javaClass?.name}" +
                    "\nfragment=${fragment.javaClass.name}" +
                    "\nview=${fragment.view} "
        }

        if (cursor != null) {
            addition += "\ncount=${cursor.columnCount}\n"
            for (i in 0 until cursor.columnCount) {
                addition += "${cursor.getColumnName(i)}  "
            }
        }
        // Always throws, so callers never return normally from this method.
        throw IllegalStateException(ex.message + addition)
    }
}

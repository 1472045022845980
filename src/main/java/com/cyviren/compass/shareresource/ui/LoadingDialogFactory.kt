/*
 * A no-argument function that builds a loading dialog for the held activity, labelled with that
 * activity's waiting text.
 */
package com.cyviren.compass.shareresource.ui

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.ui.widget.LoadingDialog
import com.valnetec.drive.R
import kotlin.jvm.internal.Lambda

private class LoadingDialogFactory(
    private val host: FragmentActivity
) : Lambda<Dialog?>(0), () -> Dialog? {

    override fun invoke(): Dialog? {
        // The label is looked up from the activity's resources on each call, and the result may be
        // null, as the return type allows.
        return LoadingDialog.build(
            host,
            host.getString(R.string.loading_waiting)
        )
    }
}

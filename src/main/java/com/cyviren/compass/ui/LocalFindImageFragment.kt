/*
 * Fragment with no visible role that shows a loading dialog and looks up an image whose cloud path
 * contains the file name from its arguments. A match is passed to callback and the fragment
 * removes itself. After 3000 ms with no match, removeTask passes null and removes it. With no name
 * or no context, it removes itself without calling callback. Callers set callback, then call show.
 */
package com.cyviren.compass.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.business.widget.TimelineFilter
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.ui.widget.LoadingDialog

class LocalFindImageFragment: Fragment(), LoadingDialog.DialogOnBackKeyDownListener {

    companion object

    /**
     * Timeout path: reports null, then removes.
     */
    private val removeTask = Runnable {
        callback?.invoke(null)
        remove()
    }
    /**
     * Cancelling removeTask here stops a later timeout from calling callback a second time after a
     * match.
     */
    private fun remove() {
        if (progressDialog?.isShowing == true)
            progressDialog?.dismiss()
        MainHandlerHolder.mainHandler().removeCallbacks(removeTask)
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
        activity?.supportFragmentManager?.executePendingTransactions()

    }

    private var progressDialog: Dialog? = null

    private fun showProgressDialog() {
        progressDialog = LoadingDialog.show(activity, getString(R.string.dialog_msg_waite), this@LocalFindImageFragment)
    }

    /**
     * Must be set before show; while null, results are dropped.
     */
    var callback: ((CloudFile?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog appears before the lookup starts and is dismissed only in remove.
        showProgressDialog()
        val fileName = arguments?.getString("com.jaldevel.EXTRA_FILE_NAME")
        val ctx = context
        if(!fileName.isNullOrEmpty() && ctx != null) {
            TimelineRepository(ctx).getTimelineHeaderNotBackupInfo(Account.accessToken, TimelineFilter(
                MediaTypes.TYPE_IMAGE)

            ).observe(viewLifecycleOwner, Observer {
                // Plain substring match, first hit only, so "a.jpg" also matches ".../data.jpg".
                // Emissions with no hit are ignored until the timeout.
                val targetCloudFile = it.first.firstOrNull { cloudFile ->
                    return@firstOrNull cloudFile.path.contains(fileName)
                }
                if (targetCloudFile != null) {
                    callback?.invoke(targetCloudFile)
                    remove()
                }
            })
            MainHandlerHolder.mainHandler().postDelayed(removeTask, 3000)
        } else {
            // Posted so the removal transaction does not run inside onViewCreated.
            MainHandlerHolder.mainHandler().post { remove() }
        }
    }

    /**
     * Added without a container and committed now, so onViewCreated has run before show returns.
     */
    fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction().add(this, "LocalFindImageFragment")
            .commitNowAllowingStateLoss()
        activity.supportFragmentManager.executePendingTransactions()
    }

    /**
     * Back presses are ignored, so only a match, the timeout or the missing-name path ends this
     * fragment.
     */
    override fun onBackKeyDownListener() {
        // do nothing
    }
}

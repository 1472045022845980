/*
 * Looks up a cloud image by file name. show attaches the fragment synchronously, and onViewCreated
 * shows a loading dialog and queries the user's image timeline. The first item whose path contains
 * the name is passed to callback. If nothing matches within 3000 ms, removeTask calls back with
 * null, and a missing name or context makes the fragment remove itself with no callback. Every
 * exit goes through remove, which dismisses the dialog, cancels the timeout and detaches the
 * fragment.
 */
package com.jaldevel.drive.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.business.widget.MediaTypes
import com.jaldevel.drive.business.widget.TimelineFilter
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudimage.domain.CloudImageQuery
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.torsavio.united.core.util.thread.MainThreadHandler

class LocalFindImageFragment : Fragment(), LoadingDialog.DialogOnBackKeyDownListener {

    private var progressDialog: Dialog? = null

    /**
     * Receives the matched CloudFile, or null on timeout. It is not invoked when the fragment
     * removes itself because the name is missing.
     */
    var callback: ((CloudFile?) -> Unit)? = null

    private fun showProgressDialog() {
        progressDialog = LoadingDialog.show(activity, getString(R.string.waiting_process), this)
    }

    /**
     * The timeout path, posted 3000 ms after the query starts and cancelled inside remove.
     */
    private val removeTask = Runnable {
        callback?.invoke(null)
        remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgressDialog()
        val fileName = arguments?.getString("com.jaldevel.EXTRA_FILE_NAME")
        val context = context
        if (!fileName.isNullOrEmpty() && context != null) {
            val liveData = CloudImageQuery(context).query(AccountSession.getUid(), TimelineFilter(MediaTypes.TYPE_IMAGE))
            // Every emission is searched, and one with no match leaves the dialog up until the
            // next emission or the timeout. The test is a substring check, so "a.jpg" also matches
            // "/x/data.jpg".
            liveData.observe(viewLifecycleOwner) { pair ->
                pair.first.find { it.path.contains(fileName) }?.let {
                    callback?.invoke(it)
                    remove()
                }
            }
            MainThreadHandler.getHandler().postDelayed(removeTask, 3000)
        } else {
            // Posted rather than called directly, so the removal transaction does not start while
            // onViewCreated is still running.
            MainThreadHandler.getHandler().post { remove() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_sync_guide, container, false)
    }

    fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .add(this, "LocalFindImageFragment")
            .commitNowAllowingStateLoss()
        // commitNowAllowingStateLoss already runs this transaction synchronously;
        // executePendingTransactions also flushes anything else queued on the manager.
        activity.supportFragmentManager.executePendingTransactions()
    }

    private fun remove() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Cancelling here keeps the timeout from firing after a match has already been delivered.
        MainThreadHandler.getHandler().removeCallbacks(removeTask)
        // activity is null once the fragment is detached, so a later remove call skips the
        // transaction.
        activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.remove(this)
            ?.commitNowAllowingStateLoss()
        activity
            ?.supportFragmentManager
            ?.executePendingTransactions()
    }

    /**
     * A back press reported by the loading dialog does nothing here; the lookup continues until a
     * match or the timeout.
     */
    override fun onBackKeyDownListener() {
    }

    companion object

}

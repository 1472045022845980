/*
 * Shows an archive's name, size and unzip progress while its list is being unzipped, and offers a
 * retry after errors. Progress arrives as broadcasts received by a receiver registered on the
 * activity with a permission; each one moves the bar and aborts further delivery. The host
 * activity calls completeProgress and changeState to finish or flag the run, while retry is handed
 * back to BusinessUnzipGuideDialogActivity. Arguments must come from newInstance, whose path and
 * size keys onViewCreated reads back.
 */
package com.jaldevel.drive.unzip.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.android.util.file.FileUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.statistics.BroadcastStatistics
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.jaldevel.drive.util.FileSizeFormatter

class UnzipLoadingFragment : BaseFragment() {
    /**
     * Last value read from a broadcast; 0 when the extra is missing.
     */
    private var unzipListProgress = 0
    /**
     * Null until registration; onActivityCreated checks it so one instance registers at most once.
     */
    private var unzipListReceiver: BroadcastReceiver? = null

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in mLayoutView as well as returned.
        mLayoutView = inflater.inflate(R.layout.activity_unzip_loading, container, false)
        return mLayoutView
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = getArguments()
        val path: String
        if (arguments != null) {
            // Without a path the method returns here, so the retry listener below is not set
            // either.
            path = arguments.getString("extra_key_path") ?: return
            val filename = FileUtils.getFileName(path)

            requireView().findViewById<TextView>(R.id.tv_file_title).text = filename
            // The title bar is built over the activity with the file name as title; its back view
            // finishes the activity.
            val unzipTitleBar = TitleBar2(getActivity())
            unzipTitleBar.titleTextView().text = filename
            unzipTitleBar.backView().setOnClickListener { activity?.finish() }
            // getLong yields 0 when the size is absent, so the formatted size then shows zero.
            val size: Long = arguments.getLong("extra_key_size")


            requireView().findViewById<TextView>(R.id.tv_file_size).text = FileSizeFormatter.formatFileSize(size)
        }
        // Retry only acts when the host is BusinessUnzipGuideDialogActivity; with other hosts the
        // click does nothing.
        requireView().findViewById<TextView>(R.id.tv_retry).setOnClickListener { v: View? ->
            val activity = activity
            if (activity is BusinessUnzipGuideDialogActivity) {
                activity.retryUnzip()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (unzipListReceiver == null) {
            registerUnzipListBroadcast()
        }
    }

    fun completeProgress() {
        // Sets the bar full regardless of the last broadcast value; requireView throws if the view
        // is gone.
        requireView().findViewById<ProgressBar>(R.id.pb_unzip).progress = 100
    }

    /**
     * true swaps in the error drawable, shows the retry and error texts and hides the loading
     * block with INVISIBLE, so it keeps its space; false restores all of these.
     */
    fun changeState(isError: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_unzip)
            .progressDrawable = if (isError)
                resources.getDrawable(R.drawable.unzip_progress_bar_error)
            else
                resources.getDrawable(R.drawable.unzip_progress_bar)

        requireView().findViewById<TextView>(R.id.tv_retry).visibility = if (isError) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_file_error).visibility = if (isError) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_loading_parent)
            .visibility = if (isError) View.INVISIBLE else View.VISIBLE
    }

    private fun registerUnzipListBroadcast() {
        val activity = getActivity()
        if (activity != null) {
            unzipListReceiver = object : BroadcastReceiver() {
                public override fun onReceive(context: Context, intent: Intent) {
                    try {
                        // Updates are dropped once isDestroying() reports true, which keeps
                        // requireView below from running on a torn-down view.
                        if (this@UnzipLoadingFragment.isDestroying()) {
                            return
                        }
                        BroadcastStatistics.statisticReceiveBroadcast(intent.getAction())
                        // An extra of 42 puts the bar at 42; a missing extra sets it back to 0.
                        unzipListProgress = intent.getIntExtra("extra_unzip_list_progress", 0)
                        DebugLog.d(
                            "UnzipLoadingFragment",
                            "mUnzipListReceiver mUnzipListProgress: " + unzipListProgress
                        )
                        requireView().findViewById<ProgressBar>(R.id.pb_unzip).progress = unzipListProgress
                        // The progress update is consumed here
                        abortBroadcast()
                    } catch (t: Throwable) {
                        // Any exception, including one from requireView, goes to
                        // GaeaExceptionCatcher.handler instead of propagating out of onReceive.
                        GaeaExceptionCatcher.handler(t)
                    }
                }
            }

            val filter = IntentFilter("com.jaldevel.netdisk.ACTION_UNZIP_LIST_PROGRESS")
            // Only senders holding that permission are delivered to this receiver; the null
            // handler runs onReceive on the main thread.
            activity.registerReceiver(unzipListReceiver, filter, "com.valnetec.drive.permission.BROADCAST", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onActivityCreated; if the fragment is no longer attached,
        // getActivity is null and no unregistration happens.
        if (unzipListReceiver != null) {
            val activity = getActivity()
            if (activity != null) {
                activity.unregisterReceiver(unzipListReceiver)
            }
        }
    }

    companion object {
        /**
         * fileName is stored under "extra_key_path" and read back as the path whose file name
         * becomes the title.
         */
        fun newInstance(fileName: String, size: Long): UnzipLoadingFragment {
            val userGuideFragment = UnzipLoadingFragment()
            val args = Bundle()
            args.putString("extra_key_path", fileName)
            args.putLong("extra_key_size", size)
            userGuideFragment.setArguments(args)
            return userGuideFragment
        }
    }
}

/*
 * Shows the archive's name, size and listing progress, and offers a retry after an error. From
 * onActivityCreated it registers a progress receiver on the host activity once, and onDestroy
 * unregisters it. Each progress broadcast moves the bar. The host drives changeState and
 * completeProgress, and the retry text calls back into BusinessUnzipGuideDialogActivity.
 */
package com.cyviren.compass.unzip.activity

import android.annotation.SuppressLint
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
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.util.FileSizeFormatter

class UnzipLoadingFragment : BaseFragment() {

    /**
     * The last value read from a broadcast; a broadcast without the extra resets it to 0.
     */
    private var mUnzipListProgress = 0
    private var mUnzipListReceiver: BroadcastReceiver? = null

    companion object {
        /**
         * Takes the full path; onViewCreated reduces it to a file name for display.
         */
        fun newInstance(fileName: String, size: Long): UnzipLoadingFragment {
            val unzipLoadingFragment = UnzipLoadingFragment()
            val args = Bundle()
            args.putString("extra_key_path", fileName)
            args.putLong("extra_key_size", size)
            unzipLoadingFragment.arguments = args
            return unzipLoadingFragment
        }
    }

    /**
     * 注册解压列表进度通知
     */
    private fun registerUnzipListBroadcast() {
        // Registered on the activity context, so onDestroy must unregister it from the activity as
        // well.
        getActivity()?.apply {
            mUnzipListReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        // Drops progress updates once destruction has begun, before any view is
                        // touched.
                        if (isDestroying) {
                            return
                        }
                        BroadcastStat.reportReceive(intent.action)
                        mUnzipListProgress = intent.getIntExtra(
                            "extra_unzip_list_progress",
                            0
                        )
                        val progressMessage = "mUnzipListReceiver mUnzipListProgress: $mUnzipListProgress"
                        requireView().findViewById<ProgressBar>(R.id.progress_bar)
                            .progress = mUnzipListProgress
                        // For an ordered broadcast, this stops the progress from reaching
                        // lower-priority receivers.
                        abortBroadcast()
                    } catch (e: Throwable) {
                        GaeaExceptionCatcher.handler(e)
                    }
                }
            }
            val intentFilter = IntentFilter().apply {
                addAction("com.jaldevel.netdisk.ACTION_UNZIP_LIST_PROGRESS")
            }
            // Only senders holding this permission are delivered. The null handler makes onReceive
            // run on the main thread, which allows the direct view update above.
            registerReceiver(
                mUnzipListReceiver,
                intentFilter,
                "com.valnetec.drive.permission.BROADCAST",
                null
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun changeState(isError: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progressDrawable =
            if (isError) {
                resources.getDrawable(R.drawable.unzip_error_progress_bar)
            } else {
                resources.getDrawable(R.drawable.unzip_progress_bar)
            }

        requireView().findViewById<TextView>(R.id.tv_retry)
            .visibility = if (isError) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_error)
            .visibility = if (isError) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_premium)
            .visibility = if (isError) View.INVISIBLE else View.VISIBLE
    }

    fun completeProgress() {
        // Sets 100 no matter what the last broadcast reported.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = 100
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The null check keeps a repeated onActivityCreated from registering a second receiver.
        if (mUnzipListReceiver == null) {
            registerUnzipListBroadcast()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.unzip_loading_layout, container, false)
        return mLayoutView
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the fragment is already detached, activity is null and nothing is unregistered.
        mUnzipListReceiver?.apply {
            activity?.unregisterReceiver(mUnzipListReceiver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because let is inline, the return below leaves onViewCreated itself, so a null path also
        // skips the size text and the retry listener.
        arguments?.let { arg ->
            val path = arg.getString("extra_key_path")
            if (path != null) {
                val finalPath = PathUtils.getFileName(path)
                requireView().findViewById<TextView>(R.id.tv_file_name).text = finalPath
                val mTitleBar = GeneralTitleBar(activity).apply {
                    this.titleView.text = finalPath
                    this.backImageView.setOnClickListener {
                        activity?.finish()
                    }
                }
            } else {
                return
            }
            requireView().findViewById<TextView>(R.id.tv_file_size).text =
                FileSizeFormatter.formatFileSize(arg.getLong("extra_key_size"))
        }
        // Retry works only when the host is BusinessUnzipGuideDialogActivity; any other host
        // ignores the click.
        requireView().findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            activity?.apply {
                if (this is BusinessUnzipGuideDialogActivity) {
                    this.retryUnzip()
                }
            }
        }
    }
}

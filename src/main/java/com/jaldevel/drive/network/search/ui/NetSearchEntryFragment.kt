/*
 * Shows a full-screen, transparent dialog that lets the user open a web search page, set up by the
 * "from" and "back" arguments that newInstance packs. onCreateDialog sizes the window and onCreate
 * sets the style and logs the show event. onViewCreated then pads the content below the status
 * bar, wires the search entries and buttons, and shows or hides sections by those arguments. Every
 * search route goes through openNetSearch, which opens the URL, then either finishes the host
 * activity or dismisses the dialog, and logs the click.
 */
package com.jaldevel.drive.network.search.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.widget.NetSearchEntryWayLayout
import com.jaldevel.drive.business.widget.statusbar.WindowHelper
import com.jaldevel.drive.network.search.component.UrlOpener
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.united.widget.ViewVisibilityUtils

/**
 * net search entry fragment by [NetSearchEntryFragment.newInstance]
 */
class NetSearchEntryFragment : AppCompatDialogFragment() {

    companion object {
        const val TAG = "NetSearchEntryFragment"

        /**
         * create [NetSearchEntryFragment] instance
         */
        fun newInstance(from: Int, back: Boolean): NetSearchEntryFragment {
            // Arguments survive recreation, so onViewCreated reads from and back out of this
            // bundle rather than fields; the keys "from" and "back" must match the reads there.
            return NetSearchEntryFragment().apply {
                arguments = Bundle {
                    "from" - from
                    "back" - back
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, com.jaldevel.drive.R.style.ProcessShareDialogTheme);
        // Runs on every onCreate, so a recreated fragment logs the show event again.
        StatisticsLogger.logEvent("downloader_web_search_entry_show")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.jaldevel.drive.R.layout.fragment_net_search_entry, container, false)
    }

    @SuppressLint("InternalInsetResource")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no dialog window nothing is handed to WindowHelper and no status bar padding is
        // applied.
        dialog?.window?.let {
            WindowHelper.applyStatusBarPadding(it, true) {
                // With no attached context the top padding falls back to 0.
                val statusBarHeight: Int = context?.let child@{ mContext ->
                    var height = 0
                    val resourceId = mContext.resources.getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                    // getIdentifier returns 0 when the resource is not found, so height stays 0
                    // and the fallback below takes over.
                    if (resourceId > 0) {
                        height = mContext.resources.getDimensionPixelSize(resourceId)
                    }
                    // Also covers a found resource that resolves to 0 or less, e.g. resourceId 0
                    // gives height 0, which gives the default dimension.
                    if (height <= 0) {
                        height = mContext.resources.getDimensionPixelSize(
                            com.jaldevel.drive.business.widget.statusbar.R.dimen.status_bar_default_height
                        )
                    }
                    return@child height
                } ?: 0
                view.setPadding(0, statusBarHeight, 0, 0)
            }
        }

        // from defaults to 0; back is null only when arguments is null, and getBoolean gives false
        // for a missing key, so null and false act the same in the == true checks below.
        val from = arguments?.getInt("from", 0) ?: 0
        val back = arguments?.getBoolean("back")
        // INVISIBLE rather than GONE keeps the space of both labels in the layout.
        if (from == 1) {
            requireView().findViewById<TextView>(R.id.cancel_internal_vip_tv).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.activity_vip_tv).visibility =
                View.INVISIBLE
        }

        // web搜索词条
        val showGoogle = requireView().findViewById<NetSearchEntryWayLayout>(R.id.entryWayLayout).show(
            null,
            isShowUrlItem = false,
            isShowTitleItem = false,
        ) { url, key ->
            openNetSearch(url, key, back)
        }
        // The description and divider are visible only when the entry layout reported something to
        // show, and GONE otherwise.
        val nextLayout = requireView().findViewById<TextView>(R.id.descTv2)
        ViewVisibilityUtils.setVisibleOrGone(
            nextLayout,
            showGoogle
        )
        val divider = requireView().findViewById<View>(R.id.view1)
        ViewVisibilityUtils.setVisibleOrGone(
            divider,
            showGoogle
        )
        val dividerAgain = requireView().findViewById<View>(R.id.view1)
        ViewVisibilityUtils.setVisibleOrGone(
            dividerAgain,
            showGoogle
        )
        // The back arrow dismisses the dialog and finishes the host activity whatever back is.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismissAllowingStateLoss()
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.tv_download_me).setOnClickListener {
            // Relies on the defaults, so this opens the Google page and logs the key "google.com".
            openNetSearch(backFinish = back)
        }

        // from 0 loads both feature GIFs, with feature_gif1_fail shown if a load fails, and shows
        // the guide; any other value hides the guide.
        if (from == 0) {
            val feature2View = view.findViewById<ImageView>(R.id.iv_gif2)
            val feature1View = view.findViewById<ImageView>(R.id.iv_gif)

            GlideImageLoader.getInstance().displayImage(
                "https://data.cdn.example/issue/media/2022-videodownloader-gif/feature2.gif",
                R.drawable.feature_gif1_fail,
                feature2View,
                false
            )
            GlideImageLoader.getInstance().displayImage(
                "https://data.cdn.example/issue/media/2022-videodownloader-gif/feature1.gif",
                R.drawable.feature_gif1_fail,
                feature1View,
                false
            )
            val downloaderFeatureView = requireView().findViewById<View>(R.id.searchGuideViewStub)
            ViewVisibilityUtils.show(downloaderFeatureView)
        } else {
            val downloaderFeatureView = requireView().findViewById<View>(R.id.searchGuideViewStub)
            ViewVisibilityUtils.hide(downloaderFeatureView)
        }

        if (back == true) {
            // The listener returns true for every key event, so any key, not just back, is
            // consumed and finishes the host activity.
            dialog?.setOnKeyListener { _, _, _ ->
                activity?.finish()
                true
            }
        }
    }

    private fun openNetSearch(
        url: String = "https://www.google.com",
        key: String = "google.com",
        backFinish: Boolean? = false
    ) {
        // Without a FragmentActivity context nothing opens, the dialog stays up and no click is
        // logged.
        val activity = (context as? FragmentActivity) ?: return
        UrlOpener.open(activity, url = url)
        if (backFinish == true) {
            this.activity?.finish()
        } else {
            dismissAllowingStateLoss()
        }
        // Logged after the dialog or activity is closed, with the entry's key or the default
        // "google.com".
        StatisticsLogger.logEventWithKey("downloader_web_search_entry_click", key)
    }

    /**
     * Makes the dialog window full screen with a transparent background.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside the full-screen window don't close it, leaving the back arrow, the search
        // entries and key presses as the ways out.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

}

/*
 * Shows a full-screen, transparent dialog that offers ways to start a web search and hands the
 * chosen URL to SearchLauncher. newInstance stores the "from" and "back" arguments. onViewCreated
 * reads them to choose which texts and guide view appear, and whether leaving also finishes the
 * host activity. Every search entry, from the entry-way layout or the Google button, goes through
 * openNetSearch. That method launches the search, closes the dialog or the activity, and reports a
 * click statistic.
 */
package com.cyviren.compass.network.search.ui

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
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.search.launch.SearchLauncher
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.NetSearchEntryWayLayout
import com.cyviren.compass.business.widget.statusbar.applyImmersiveStatusBar
import com.cyviren.compass.statistics.StatisticsReporter

class NetSearchEntryFragment : AppCompatDialogFragment() {
    companion object {
        const val TAG = "NetSearchEntryFragment"
        /**
         * When from is 1 the title texts are hidden, and when it is 0 the guide is shown. When
         * back is true, a search or any key press finishes the host activity instead of only
         * dismissing the dialog.
         */
        fun newInstance(from: Int, back: Boolean): NetSearchEntryFragment {
            val result = NetSearchEntryFragment()
            result.arguments = com.torsavio.kotlin.extension.Bundle {
                "from" - from
                "back" - back
            }
            return result
        }
    }

    /**
     * When the context is not a FragmentActivity, nothing happens, not even the statistic. The
     * defaults are what the Google button uses, while the entry-way layout passes its own url and
     * key. backFinish comes straight from the arguments and may be null, and only true finishes
     * the activity.
     */
    private fun openNetSearch(
        url: String = "https://www.google.com",
        key: String = "google.com",
        backFinish: Boolean? = false
    ) {
        (context as? FragmentActivity?)?.let {
            SearchLauncher.startSearch(it, keyWord = url)
            if (backFinish == true) {
                activity?.finish()
            } else {
                dismissAllowingStateLoss()
            }
            StatisticsReporter.reportEventValue(
                "downloader_web_search_entry_click",
                key
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before onCreateDialog builds the dialog, or the style is not
        // applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Moder_FragmentDialog)
        // This is reported on every onCreate, so a recreated fragment reports the show event
        // again.
        StatisticsReporter.reportEvent("downloader_web_search_entry_show")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_net_search_entry_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.applyImmersiveStatusBar(applyForeground = true) {
            // Pad the content below the status bar, falling back to the app's own dimension
            val statusBarHeight = (context?.run {
                val identifier = resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
                // An identifier of 0 means the system dimen was not found. A found value of 0 is
                // treated the same way, so both cases fall back to R.dimen.status_bar_height. A
                // null context gives no padding.
                if (identifier > 0) {
                    resources.getDimensionPixelSize(identifier)
                } else {
                    0
                }.takeIf { it > 0 } ?: resources.getDimensionPixelSize(R.dimen.status_bar_height)
            } ?: 0)

            view.setPadding(0, statusBarHeight, 0, 0)
        }
        // Missing arguments give from = 0 and backFinish = null, which acts like false in every
        // check below.
        val from = arguments?.getInt("from", 0) ?: 0
        val backFinish = arguments?.getBoolean("back")
        if (from == 1) {
            // INVISIBLE rather than GONE keeps the space of both texts, so the rest of the layout
            // does not shift.
            requireView().findViewById<TextView>(R.id.titleTv).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.descTv).visibility = View.INVISIBLE
        }
        // show returns whether the entry-way layout displayed anything, and descTv2 and view1
        // follow that result. Each entry passes its own url and key to openNetSearch.
        val shown = requireView().findViewById<NetSearchEntryWayLayout>(R.id.entryWayLayout).show(
            null,
            false,
            false,
        ) { url, key ->
            openNetSearch(url = url, key = key, backFinish = backFinish)
        }
        ViewUtils.showIf(requireView().findViewById<TextView>(R.id.descTv2), shown)
        ViewUtils.showIf(requireView().findViewById<View>(R.id.view1), shown)
        ViewUtils.showIf(requireView().findViewById<View>(R.id.view1), shown)

        // Back always both dismisses the dialog and finishes the host activity, whatever
        // backFinish is.
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener {
            dismissAllowingStateLoss()
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.tvGoogleSearch).setOnClickListener {
            openNetSearch(backFinish = backFinish)
        }

        // Only from == 0 shows the guide view and loads the two method images. Every other value,
        // including 1, hides the guide.
        if (from == 0) {
            val ivMethod1 = view.findViewById<ImageView>(R.id.ivMethod1)
            val ivMethod2 = view.findViewById<ImageView>(R.id.ivMethod2)
            GlideImageLoader.getInstance()
                .loadThumbnailView("", R.color.color_F0FAFF, ivMethod1, false)
            GlideImageLoader.getInstance()
                .loadThumbnailView("", R.color.color_F0FAFF, ivMethod2, false)
            val guideView = requireView().findViewById<View>(R.id.searchGuideViewStub)
            ViewUtils.show(guideView)
        } else {
            val guideView = requireView().findViewById<View>(R.id.searchGuideViewStub)
            ViewUtils.gone(guideView)
        }

        if (backFinish == true) {
            // The listener fires for every key event, not just back, and returning true consumes
            // it. So the dialog's own key handling never runs and the host activity finishes
            // instead.
            dialog?.setOnKeyListener { _, _, _ ->
                activity?.finish()
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

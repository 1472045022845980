/*
 * Shows a full-screen dialog where the user types a search keyword or picks a listed website, then
 * hands that choice on and closes. Every path (the website list, the search icon and the Enter
 * key) goes through openNetSearch, which either opens the WhatsApp status screen or passes the
 * trimmed keyword and a URL to ___5, then dismisses and logs the click. The `from` value, stored
 * in the arguments by gI, decides which title and guide views appear and which label the click log
 * carries. openNetSearch calls requireView, so it only works while the view exists.
 */
package com.jaldevel.drive.network.search.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.business.widget.VDTopWebsiteView
import com.jaldevel.drive.business.widget.___2.___7
import com.jaldevel.drive.network.search.R
import com.jaldevel.drive.network.search.___2.___5
import com.jaldevel.drive.statistics.____
import com.cyviren.compass.ui.widget.SearchBox
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.united.core.os.aP
import com.torsavio.united.widget.____
import com.torsavio.united.widget.aT
import com.torsavio.united.widget.s
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class NetSearchEntryFromDetectFragment : AppCompatDialogFragment() {

    val from: Int by lazy {
        arguments?.getInt("from", 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Jaldevel_FragmentDialog)
        ____.__("downloader_web_search_entry_show")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_net_search_entry_layout_from_detect,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.___7(true) {
            // Pad the content below the status bar
            view.setPadding(
                0,
                context?.run {
                    // getIdentifier returns 0 when the platform has no such dimension, hence the
                    // id > 0 check.
                    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
                    var statusBarHeight = if (id > 0) {
                        resources.getDimensionPixelSize(id)
                    } else {
                        0
                    }
                    // Falls back to the app's own status bar dimension when the platform lookup is
                    // missing or reports zero.
                    if (statusBarHeight <= 0) {
                        statusBarHeight = resources.getDimensionPixelSize(com.jaldevel.drive.business.widget.R.dimen.status_bar_height)
                    }
                    statusBarHeight
                } ?: 0,
                0,
                0
            )
        }
        if (from == 1) {
            requireView().findViewById<TextView>(R.id.titleTv).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.descTv).visibility = View.INVISIBLE
        }
        // Checked once when the view is created, so later changes to the website list do not
        // update the visibility set below.
        val hasWebsites = requireView().findViewById<VDTopWebsiteView>(R.id.top_websites).websites.isNotEmpty()
        requireView().findViewById<TextView>(R.id.descTv2).____(hasWebsites)
        requireView().findViewById<View>(R.id.view1).____(hasWebsites)
        requireView().findViewById<View>(R.id.view1).____(hasWebsites)
        // Website items pass their own URL and name, so a name matching the WhatsApp string routes
        // to the status screen.
        requireView().findViewById<VDTopWebsiteView>(R.id.top_websites).setOnItemClickListener {
            openNetSearch(it.url, it.name)
        }
        requireView().findViewById<SearchBox>(R.id.inputEt).threshold = 0
        // Only key events with KEYCODE_ENTER start a search; IME action buttons usually send a
        // null event and do nothing here. Returning false leaves the default editor handling in
        // place.
        requireView().findViewById<SearchBox>(R.id.inputEt).setOnEditorActionListener { _, _, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                openNetSearch()
            }
            false
        }
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Uses the default Google URL and key "google.com", with whatever keyword is typed.
        requireView().findViewById<ImageView>(R.id.searchIv).setOnClickListener {
            openNetSearch()
        }
        if (from == 0) {
            val ivMethod1: ImageView = view.findViewById(R.id.ivMethod1)
            val ivMethod2: ImageView = view.findViewById(R.id.ivMethod2)
            com.jaldevel.drive.base.imageloader.d.yC().___29(
                "https://data.assets.example/issue/app/2022-videodownloader-gif/feature2.gif",
                R.color.color_F0FAFF,
                ivMethod1,
                false
            )
            com.jaldevel.drive.base.imageloader.d.yC().___29(
                "https://data.assets.example/issue/app/2022-videodownloader-gif/feature1.gif",
                R.color.color_F0FAFF,
                ivMethod2,
                false
            )
            requireView().findViewById<View>(R.id.searchGuideViewStub).s()
        } else {
            requireView().findViewById<View>(R.id.searchGuideViewStub).aT()
        }
    }

    /**
     * The key is compared ignoring case, so an item named "WhatsApp" matches a string "whatsapp"
     * and opens the status screen without reading the keyword. runCatching swallows any exception
     * from that launch.
     */
    private fun openNetSearch(url: String = "https://www.google.com", key: String = "google.com") {
        if (getString(R.string.whatsapp).equals(key, true)) {
            runCatching {
                activity?.let {
                    DriveContext.showWhatsAppStatusActivity(it, url)
                }
            }
        } else {
            val keyword = requireView().findViewById<SearchBox>(R.id.inputEt).text.toString().trim()
            requireView().findViewById<SearchBox>(R.id.inputEt).aP()
            // If the host is not a FragmentActivity, this returns before dismissing or logging, so
            // the dialog stays open.
            val fragmentActivity = context as? FragmentActivity ?: return
            ___5(fragmentActivity, keyword, url)
        }
        // Runs after either branch, including a WhatsApp launch that threw.
        dismissAllowingStateLoss()
        ____.g("downloader_web_search_entry_click", key)
        // from == 0 logs "download_search"; any other value logs "allnet_search".
        ____.g("videodownloader_card_click",
            if (from == 0) {
                "download_search"
            } else {
                "allnet_search"
            },
            "",
            key
        )
    }

    companion object __ {
        const val TAG = "NetSearchEntryFromDetectFragment"

        /**
         * Puts `from` into the arguments so the lazy property can read it back.
         */
        fun gI(from: Int): NetSearchEntryFromDetectFragment {
            val fragment = NetSearchEntryFromDetectFragment()
            fragment.arguments = Bundle {
                minus("from", from)
            }
            return fragment
        }
    }

    /**
     * Fills the whole screen on a transparent background; touches outside never cancel it, so the
     * back icon is the on-screen way out.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}

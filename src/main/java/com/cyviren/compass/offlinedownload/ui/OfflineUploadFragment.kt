/*
 * Shows a two-page pager of link and BT download fragments, with a radio group kept in step with
 * the pager and a list of website cards above it. The isHomeTab flag comes from the arguments and
 * is passed on to both child pages. It also picks the fragment manager, hides the help entry
 * points and sets the statistics label. initView runs initWebsite, attaches the adapter, wires the
 * listeners and only then picks the starting tab.
 */
package com.cyviren.compass.offlinedownload.ui

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.valnetec.drive.R
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.business.widget.MainScrollStateListener
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.files.upload.handleActivityResult
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.vip.VipInfoManager
import app.search.launch.SearchLauncher
import kotlinx.android.synthetic.main.layout_offline_upload.*
import java.util.Locale
import kotlin.math.abs

@Tag("OfflineUploadFragment")
class OfflineUploadFragment : BaseFragment() {

    /**
     * Read once; false when arguments are missing or lack the key.
     */
    private val isHomeTab by lazy {
        arguments?.getBoolean("key_home_download_tab") ?: false
    }

    /**
     * Lazy, so the pager adapter gets the same instance each time it asks for page 0.
     */
    internal val linkFragment by lazy {
        OfflineUploadLinkFragment().apply {
            arguments = bundleOf("key_home_download_tab" to isHomeTab)
        }
    }

    internal val btFragment by lazy {
        OfflineUploadBTFragment().apply {
            arguments = bundleOf("key_home_download_tab" to isHomeTab)
        }
    }

    /**
     * Off the home tab the activity's manager is used. If the fragment has no activity this yields
     * null, and the pager is left without an adapter.
     */
    private val adapter by lazy {
        val fragmentManager = if (isHomeTab) childFragmentManager else activity?.supportFragmentManager
        if (fragmentManager == null) null else OfflineUploadPagerAdapter(fragmentManager, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.layout_offline_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initWebsite() {
        // With no websites, the whole card section, including the help icon and question text, is
        // hidden and no click handlers are set.
        if(recycler_view.websites.isEmpty()) {
            img_query.hide()
            recycler_view.hide()
            tv_question.hide()
            text2.hide()
            return
        }

        img_query.show()
        recycler_view.show()
        tv_question.show()
        text2.show()

        // On the home tab the list and text2 stay visible but both help entry points are hidden.
        if (isHomeTab) {
            tv_question.hide()
            img_query.hide()
        }

        img_query.setOnClickListener { showDescriptionDialog() }
        tv_question.setOnClickListener { showDescriptionDialog() }

        // An item whose name matches the whats_app_statuses string, ignoring case, opens the
        // status screen. Any other item opens a search with its url. The click is reported in both
        // cases, labelled "downloader" on the home tab and "video_download" elsewhere.
        recycler_view.onItemClickListener = {
            if (getString(R.string.whats_app_statuses).equals(it.name, true)){
                context?.let { context ->
                    WhatsAppStatusActivity.start(context, it.url)
                }
            } else {
                activity?.let { ac ->
                    SearchLauncher.startSearch(ac, "", it.url, false)
                }
            }
            StatisticsReporter.reportEvent("videodownloader_card_click", if (isHomeTab.not()) "video_download" else "downloader", "", it.name)
        }
    }

    private fun initView() {
        initWebsite()
        view_pager.adapter = adapter
        // Radio to pager: rb_bt maps to page 1 and any other id to page 0. onPageSelected maps
        // back the other way, so the tabs and pages stay matched whichever one the user changes.
        rg_tabs.setOnCheckedChangeListener { _, checkedId ->
            view_pager.currentItem =  if(checkedId == R.id.rb_bt) 1 else 0
        }

        if (isHomeTab) {
            // Collapse offsets reach the host activity as positive distances, with 0 as the second
            // argument. They are sent only if the host implements MainScrollStateListener.
            app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
                scrollStateListener?.onHomeTabScrolled(abs(verticalOffset), 0)
            })
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                d("onPageScrollStateChanged")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                d("onPageScrolled")
            }

            override fun onPageSelected(position: Int) {
                d("onPageSelected")
                rg_tabs.check(if(position == 1) R.id.rb_bt else R.id.rb_link)
            }
        })
        // Runs after the adapter and listeners are in place, so the chosen page and radio button
        // agree from the start.
        switchSelectedTab()
    }

    fun showDescriptionDialog() {
        activity?.let {
            DialogFragmentBuilder(R.layout.simple_dialog_layout, DialogFragmentBuilder.Theme.CENTER) { contentView, dialog ->
                contentView.findViewById<View>(R.id.dialog_top_cancel)?.setOnClickListener {
                    dialog.dismiss()
                }
                contentView.findViewById<TextView>(R.id.tv_dialog_title)?.setText(getString(R.string.image_cleaner))
                contentView.findViewById<TextView>(R.id.tv_dialog_content)?.setText(getString(R.string.what_copy_link))
                contentView.findViewById<View>(R.id.tv_dialog_button)?.setOnClickListener {
                    dialog.dismiss()
                }
            }.show2(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the activity-level handler first. Only request code 18731 with
        // RESULT_OK also marks the host activity's result as OK.
        activity?.handleActivityResult(requestCode, resultCode, data, null)
        if (requestCode == 18731 && resultCode == RESULT_OK) {
            activity?.setResult(RESULT_OK)
        }
    }

    /**
     * Null when the host activity does not implement the interface; scroll offsets are then
     * dropped.
     */
    private val scrollStateListener by lazy { activity as? MainScrollStateListener }

    // The BT tab is preselected when requested or for users registered in these countries
    fun switchSelectedTab(selectTab: String? = arguments?.getString("key_default_select_tab")) {
        // Lowercasing with Locale.ENGLISH keeps the match independent of device locale; for
        // example "RU" becomes "ru" and selects page 1.
        if ("extra_bt_tab" == selectTab || arrayOf("ko", "kr", "ru").contains(VipInfoManager.registerCountryName.lowercase(Locale.ENGLISH))) {
            view_pager.currentItem = 1
            rg_tabs.check(R.id.rb_bt)
        } else {
            view_pager.currentItem = 0
            rg_tabs.check(R.id.rb_link)
        }
    }
}

/*
 * Shows a two-page pager, with the link page at index 0 and the BT page at index 1, and keeps a
 * RadioGroup in step with it in both directions. Above the pager sits a website strip that is
 * shown only when it has entries. The home-tab argument decides which fragment manager backs the
 * pager, is passed on to both pages and changes what the strip shows. On view creation, initView
 * sets up the strip, attaches the adapter and listeners, then calls switchSelectedTab. That public
 * method, like every view lookup here, needs the view to exist.
 */
package com.jaldevel.drive.offlinedownload.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.MainScrollStateListener
import com.jaldevel.drive.business.widget.VDTopWebsiteView
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.files.upload.UploadResultHandler
import com.jaldevel.drive.network.search.component.UrlOpener
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.vip.VipManager
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import java.util.Locale
import kotlin.math.abs

@Tag("OfflineUploadFragment")
class OfflineUploadFragment : BaseFragment() {

    /**
     * Null when the host activity does not implement the interface, and then home-tab scroll
     * offsets are dropped.
     */
    private val scrollStateListener: MainScrollStateListener? by lazy {
        activity as? MainScrollStateListener
    }

    /**
     * Built once per instance and handed out by the adapter for position 0, so swapping pages
     * reuses the same object.
     */
    internal val linkFragment: OfflineUploadLinkFragment by lazy {
        OfflineUploadLinkFragment().apply {
            arguments = bundleOf("key_home_download_tab" to isHomeTab)
        }
    }
    internal val btFragment: OfflineUploadBTFragment by lazy {
        OfflineUploadBTFragment().apply {
            arguments = bundleOf("key_home_download_tab" to isHomeTab)
        }
    }
    /**
     * Outside the home tab the pages go into the activity's manager, and inside it into this
     * fragment's child manager. The value is null while detached, and then the pager gets no
     * adapter.
     */
    private val adapter by lazy {
        (if (!isHomeTab) activity?.supportFragmentManager else childFragmentManager)?.let {
            OfflineUploadPagerAdapter(it, this)
        }
    }

    /**
     * False when there are no arguments or the key is missing.
     */
    private val isHomeTab by lazy {
        arguments?.getBoolean("key_home_download_tab") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.library_file_recycler_offline_download_portrait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        initWebsite()

        // The adapter has to be set before switchSelectedTab moves currentItem.
        requireView().findViewById<ViewPager>(R.id.files_list).adapter = adapter

        // Any id other than the BT button maps to page 0, including -1 when the group is cleared.
        requireView().findViewById<RadioGroup>(R.id.tab_rg_group).setOnCheckedChangeListener { _, checkedId ->
            val itemIndex = when (checkedId) {
                R.id.tab_btn_bt -> 1
                else -> 0
            }
            requireView().findViewById<ViewPager>(R.id.files_list).currentItem = itemIndex
        }
        if (isHomeTab) {
            // AppBarLayout offsets run from zero downwards as the bar collapses, so an offset of
            // -120 is reported as 120. The second argument is always 0.
            requireView().findViewById<AppBarLayout>(R.id.collapsing_app_bar)
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
                    scrollStateListener?.onHomeTabScrolled(abs(i), 0)
                })
        }
        requireView().findViewById<ViewPager>(R.id.files_list)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    "onPageScrolled".d()
                }

                // Copies swipes back into the radio group, so the button matches the page even
                // when the user did not tap it.
                override fun onPageSelected(position: Int) {
                    "onPageSelected".d()
                    when (position) {
                        1 -> {
                            requireView().findViewById<RadioGroup>(R.id.tab_rg_group).check(R.id.tab_btn_bt)
                        }
                        else -> {
                            requireView().findViewById<RadioGroup>(R.id.tab_rg_group).check(R.id.tab_btn_link)
                        }
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {
                    "onPageScrollStateChanged".d()
                }

            })
        // Runs after both listeners are attached, so the first page and the checked button agree.
        switchSelectedTab()
    }

    /**
     * Callers may pass a tab, and otherwise the argument is read. For example, with a null
     * selectTab and region "KR", the lowercased "kr" matches and page 1 is chosen.
     */
    fun switchSelectedTab(selectTab: String? = arguments?.getString("key_default_select_tab")) {
        // 韩国&俄罗斯的默认选择bt离线下载Tab
        if ("extra_bt_tab" == selectTab || arrayOf("ko", "kr", "ru").contains(VipManager.getRegion()
                .lowercase(Locale.ENGLISH))
        ) {
            requireView().findViewById<ViewPager>(R.id.files_list).currentItem = 1
            requireView().findViewById<RadioGroup>(R.id.tab_rg_group).check(R.id.tab_btn_bt)
        } else {
            requireView().findViewById<ViewPager>(R.id.files_list).currentItem = 0
            requireView().findViewById<RadioGroup>(R.id.tab_rg_group).check(R.id.tab_btn_link)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to UploadResultHandler first. Only request 18731 with RESULT_OK also
        // sets RESULT_OK on the host activity.
        activity?.let { activity ->
            UploadResultHandler.handleResult(activity, requestCode, resultCode, data, null)
        }
        if (requestCode == 18731 && resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK)
        }
    }

    private fun initWebsite() {
        // With no websites, all four views are hidden and the early return leaves them without
        // click listeners.
        if (requireView().findViewById<VDTopWebsiteView>(R.id.recycler_view).websites.isEmpty()) {
            requireView().findViewById<ImageView>(R.id.img_query).hide()
            requireView().findViewById<VDTopWebsiteView>(R.id.recycler_view).hide()
            requireView().findViewById<TextView>(R.id.tv_question).hide()
            requireView().findViewById<TextView>(R.id.text2).hide()
            return
        } else {
            requireView().findViewById<ImageView>(R.id.img_query).show()
            requireView().findViewById<VDTopWebsiteView>(R.id.recycler_view).show()
            requireView().findViewById<TextView>(R.id.tv_question).show()
            requireView().findViewById<TextView>(R.id.text2).show()
            // The home tab keeps the strip and text2 but hides the question text and its icon.
            if (isHomeTab) {
                requireView().findViewById<TextView>(R.id.tv_question).hide()
                requireView().findViewById<ImageView>(R.id.img_query).hide()
            }
        }

        requireView().findViewById<ImageView>(R.id.img_query).setOnClickListener {
            showDescriptionDialog()
        }

        requireView().findViewById<TextView>(R.id.tv_question).setOnClickListener {
            showDescriptionDialog()
        }
        // A name that equals the whatsapp_status string, ignoring case, opens
        // WhatsAppStatusActivity, and any other name goes through UrlOpener. Both paths are
        // logged, with the label chosen by isHomeTab.
        requireView().findViewById<VDTopWebsiteView>(R.id.recycler_view).setOnItemClickListener { entry ->
            if (getString(R.string.whatsapp_status).equals(entry.name, true)) {
                context?.let { WhatsAppStatusActivity.start(it, entry.url) }
            } else {
                activity?.let {
                    UrlOpener.openUrl(it, "", entry.url, false)
                }
            }
            StatisticsLogger.logEvent(
                "videodownloader_card_click",
                if (!isHomeTab) "video_download" else "downloader",
                "null",
                entry.name
            )
        }
    }

    /**
     * Shows nothing while detached. Close and confirm both just dismiss, and the safe calls skip
     * any view the layout lacks.
     */
    fun showDescriptionDialog() {
        activity?.let { foActivity ->
            DialogFragmentBuilder(R.layout.dialog_offline_download_info,
                DialogFragmentBuilder.Theme.CENTER,
                { view, baseDialogFragment ->
                    view.findViewById<View>(R.id.close)?.setOnClickListener {
                        baseDialogFragment.dismiss()
                    }
                    view.findViewById<TextView>(R.id.title)?.text =
                        getString(R.string.offline_download_info_title)
                    view.findViewById<TextView>(R.id.desc)?.text =
                        getString(R.string.offline_download_info_description)
                    view.findViewById<View>(R.id.confirm)?.setOnClickListener {
                        baseDialogFragment.dismiss()
                    }
                }).show(foActivity)
        }

    }

}

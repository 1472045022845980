/*
 * Builds a share dialog with three panels stacked in one content view: a channel list, a settings
 * panel (link privacy and expiry) and a period picker. Only one panel is visible at a time, and
 * the back key and the back buttons step from the period panel to settings and then to channels.
 * The channel order and the choice between copy link and email are persisted in AppConfig. Each
 * channel click moves that channel to the front, saves the new order and reports its type id
 * through onChannelClickListener. The host sets the listener properties; onStart rebuilds the
 * channel view and the window layout each time the fragment starts.
 */
package com.jaldevel.drive.sharelink.ui

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.sharelink.ui.SharePeriodAdapter.SharePeriodItem
import com.jaldevel.drive.sharelink.ui.SharePeriodAdapter.SharePeriodType
import com.jaldevel.drive.sharelink.ui.adapter.ChannelAdapter
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.TypeItem
import com.jaldevel.drive.util.DialogCornerHelper
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import kotlin.math.roundToInt

class ShareDialogFragment : DialogFragment() {
    /**
     * Called with the checkbox state each time it changes; the listener is only attached once the
     * settings panel has been opened through showSettingView.
     */
    var onSecretChangeListener: ((Boolean) -> Unit)? = null
    /**
     * Receives the day count returned by SharePeriodAdapter.getSelectedDays, where 0 is treated as
     * permanent.
     */
    var onPeriodItemClickListener: ((Int) -> Unit)? = null
    var onPeriodLabelViewClickListener: (() -> Unit)? = null
    /**
     * Receives a channel type id: the TypeItem typeId for list items, 12 for the email view or 2
     * for copy link.
     */
    var onChannelClickListener: ((Int) -> Unit)? = null

    /**
     * False before the dialog exists or after it has been dropped.
     */
    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    private fun createPeriodAdapter(): SharePeriodAdapter {
        // context!! throws if the fragment is detached; this runs only when showPeriodList first
        // reads mSharePeriodAdapter.
        return SharePeriodAdapter(context!!, SharePeriodAdapter.SharePeriodAdapterType.NORMAL)
    }

    private fun inflateContentView(): View {
        // Inflated with a null root, so the layout root gets no parent-derived layout params;
        // onCreateView returns it unchanged.
        return LayoutInflater.from(context).inflate(R.layout.dialog_fragment_share, null)
    }

    /**
     * Every find helper reads from mContentView, so the first lookup forces inflation; the lazy
     * fields below run each lookup only once.
     */
    private fun findChannelContentView(): View {
        return mContentView.findViewById(R.id.channel_layout)
    }

    private fun findShareTitleLayout(): View {
        return mContentView.findViewById(R.id.app_title_layout)
    }

    private fun findShareTitle(): TextView {
        return mContentView.findViewById(R.id.app_title)
    }

    private fun findShareRecyclerView(): RecyclerView {
        return mContentView.findViewById(R.id.share_recyclerView)
    }

    private fun findLlShareEmailContainer(): LinearLayout {
        return mContentView.findViewById(R.id.share_by_email_link)
    }

    private fun findEmailSendView(): View {
        return mContentView.findViewById(R.id.email_link_send)
    }

    private fun findCopyLinkView(): View {
        return mContentView.findViewById(R.id.copy_link)
    }

    private fun findCancelView(): View {
        return mContentView.findViewById(R.id.cancel)
    }

    private fun findPeriodLabelView(): View {
        return mContentView.findViewById(R.id.period_label_view)
    }

    private fun findTvPeriodTitle(): TextView {
        return mContentView.findViewById(R.id.share_period_title)
    }

    private fun findSettingContentView(): View {
        return mContentView.findViewById(R.id.setting_content)
    }

    private fun findSettingViewBackBtn(): View {
        return mContentView.findViewById(R.id.dialog_setting_title_return_image)
    }

    private fun findSettingSelectPeriodView(): View {
        return mContentView.findViewById(R.id.setting_expiration_time)
    }

    private fun findSettingSecretCheck(): CheckBox {
        return mContentView.findViewById(R.id.setting_secret_checkbox)
    }

    private fun findSettingPeriodLabel(): TextView {
        return mContentView.findViewById(R.id.setting_expirtion_time_label)
    }

    private fun findPeriodContentView(): View {
        return mContentView.findViewById(R.id.period_content_view)
    }

    private fun findPeriodViewBackBtn(): View {
        return mContentView.findViewById(R.id.dialog_period_title_return_image)
    }

    private fun findRecyclerViewPeriod(): RecyclerView {
        return mContentView.findViewById(R.id.period_recyclerView)
    }

    /**
     * Created on the first showPeriodList call and then reused, so later calls replace its item
     * click handler rather than building a new adapter.
     */
    private val mSharePeriodAdapter: SharePeriodAdapter by lazy { createPeriodAdapter() }

    /**
     * Inflated once per fragment, then returned by every onCreateView call after it leaves the
     * previous dialog.
     */
    private val mContentView: View by lazy { inflateContentView() }
    /**
     * These cached lookups stay valid for the fragment's whole life because onCreateView always
     * hands back the same mContentView.
     */
    private val channelContentView: View by lazy { findChannelContentView() }
    private val shareTitleLayout: View by lazy { findShareTitleLayout() }
    private val shareTitle: TextView by lazy { findShareTitle() }
    private val shareRecyclerView: RecyclerView by lazy { findShareRecyclerView() }
    private val llShareEmailContainer: LinearLayout by lazy { findLlShareEmailContainer() }
    private val emailSendView: View by lazy { findEmailSendView() }
    private val copyLinkView: View by lazy { findCopyLinkView() }
    private val cancel: View by lazy { findCancelView() }
    private val periodLabelView: View by lazy { findPeriodLabelView() }
    private val tvPeriodTitle: TextView by lazy { findTvPeriodTitle() }

    private val settingContentView: View by lazy { findSettingContentView() }
    private val settingViewBackBtn: View by lazy { findSettingViewBackBtn() }
    private val settingSelectPeriodView: View by lazy { findSettingSelectPeriodView() }
    private val settingSecretCheck: CheckBox by lazy { findSettingSecretCheck() }
    private val settingPeriodLabel: TextView by lazy { findSettingPeriodLabel() }

    private val periodContentView: View by lazy { findPeriodContentView() }
    private val periodViewBackBtn: View by lazy { findPeriodViewBackBtn() }
    private val recyclerViewPeriod: RecyclerView by lazy { findRecyclerViewPeriod() }

    // 默认顺序：WhatsApp、Messenger、Facebook、Telegram、更多
    private val channelList: MutableList<TypeItem> by lazy {
        // This is the fallback when no saved order exists or parsing fails. It is mutable because
        // initChannelView refills it in place and onChannelItemClick reorders it, and
        // ChannelAdapter holds this same instance.
        arrayListOf(
            convertTypeItem(15),
            convertTypeItem(14),
            convertTypeItem(13),
            convertTypeItem(16),
            convertTypeItem(3)
        )
    }
    private val list: List<SharePeriodItem> by lazy {
        // Only PERMANENT starts selected; readers take the first selected item with [0], which
        // would throw if no item were selected.
        listOf(
            SharePeriodItem(context!!, SharePeriodType.WEEK, false),
            SharePeriodItem(context!!, SharePeriodType.MONTH, false),
            SharePeriodItem(context!!, SharePeriodType.PERMANENT, true)
        )
    }

    /**
     * When there are no arguments the value is true, but a Bundle that lacks the key gives false.
     */
    private val isShowEmail: Boolean by lazy { arguments?.getBoolean("isShowEmail") ?: true }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created in onCreateDialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.InputDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (mContentView.parent as? ViewGroup)?.removeView(mContentView)
        return mContentView
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            // The 11dp radius becomes whole pixels; at density 2.75 that is 30.25, rounded to 30
            // and passed as 30f. Without a context it is 0.
            val cornerRadius = this@ShareDialogFragment.context?.let {
                (11 * it.resources.displayMetrics.density).roundToInt().toFloat()
            } ?: 0.0f
            DialogCornerHelper.setCornerRadius(this, cornerRadius, cornerRadius)
        }
        // Runs on every start, so the saved channel order is re-read and all click listeners are
        // set again each time the dialog reappears.
        changLayoutOnOrientationChange()
        initChannelView()

        // Consumes only the back key's ACTION_UP, and only while a sub-panel is visible, moving
        // one level up. In every other case it returns false, so from the channel panel the
        // dialog's normal back handling applies.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                when {
                    // 周期选择界面
                    periodContentView.visibility == View.VISIBLE -> {
                        periodContentView.visibility = View.GONE
                        settingContentView.visibility = View.VISIBLE
                        return@setOnKeyListener true
                    }
                    // 设置界面
                    settingContentView.visibility == View.VISIBLE -> {
                        settingContentView.visibility = View.GONE
                        channelContentView.visibility = View.VISIBLE
                        return@setOnKeyListener true
                    }
                }

            }
            false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the dialog is not showing, the layout is applied later by onStart instead.
        if (dialog?.isShowing == true) {
            changLayoutOnOrientationChange()
        }
    }

    private fun initChannelView() {
        // 设置分享下的Title
        shareTitle.setText(R.string.pan_share_by)

        setChannelSettingLabel()
        // The settings label starts with the label of the first selected period, which is
        // PERMANENT in list.
        settingPeriodLabel.text = list.filter { it.selected }[0].getLabel()

        cancel.setOnClickListener {
            dismissAllowingStateLoss()
            StatisticsLogger.logEventWithExtras("share_dialog_cancel_click")
        }

        // 渠道列表初始化显示
        AppConfig.getInstance().getString("share_channel_list_order")?.takeIf {
            it.isNotEmpty()
        }?.let {
            val order: List<Int>? = try {
                Gson().fromJson<List<Int>>(it, ChannelOrderTypeToken().type)
            } catch (exception: JsonSyntaxException) {
                if (Logger.enable) {
                    throw DevelopException(exception)
                }
                null
            }
            if (order != null) {
                // Refills the same list instance so that the adapter created below and
                // onChannelItemClick share it.
                channelList.clear()
                channelList.addAll(order.map { typeId ->
                    convertTypeItem(typeId)
                }.toList())
            }
        }

        // The adapter passes back the item's position in channelList, which onChannelItemClick
        // uses with removeAt.
        shareRecyclerView.adapter = ChannelAdapter(channelList) { _, item, oriPosition ->
            onChannelItemClick(item, oriPosition)
        }

        // A missing key or missing arguments both count as true.
        if (arguments?.getBoolean("is_can_set", true) ?: true) {
            periodLabelView.show()
        } else {
            periodLabelView.hide()
        }
        // Opens the settings panel only while the period panel is hidden.
        periodLabelView.setOnClickListener {
            if (periodContentView.visibility == View.GONE) {
                showSettingView()
                StatisticsLogger.logEvent("sns_share_setting_action")
                onPeriodLabelViewClickListener?.invoke()
            }
        }

        // 初始化EmailView
        initEmailContainerView()
    }

    private fun onChannelItemClick(item: TypeItem, oriPosition: Int) {
        onChannelClickListener?.invoke(item.typeId)

        // 点击的渠道移到首位，"更多"除外
        if (3 != item.typeId) {
            // removeAt shifts the later items left, and add(0) puts the clicked item first. For
            // example, tapping 16 at position 3 in [15,14,13,16,3] gives [16,15,14,13,3]. Type 3
            // keeps its place.
            channelList.add(0, channelList.removeAt(oriPosition))
            shareRecyclerView.adapter?.notifyDataSetChanged()
        }
        val order = channelList.map { it.typeId }.toList()
        // Saved on every click, including type 3, and read back the next time initChannelView
        // runs.
        AppConfig.getInstance().putString("share_channel_list_order", Gson().toJson(order))

        eventStatistic(item.typeId)
    }

    private fun convertTypeItem(typeId: Int): TypeItem {
        // Any id without a branch, including 3 itself, falls into else and yields the type-3 item,
        // so ids read from a stored order never fail here.
        return when (typeId) {
            // WhatsApp
            15 ->
                TypeItem(getString(R.string.share_whatsapp), R.drawable.share_whatsapp_icon, 15)
            // Facebook
            13 ->
                TypeItem(getString(R.string.pan_share_facebook), R.drawable.share_facebook, 13)
            // Messenger
            14 ->
                TypeItem(getString(R.string.pan_share_messenger), R.drawable.share_messenger, 14)
            // Telegram
            16 ->
                TypeItem(getString(R.string.pan_share_telegram), R.drawable.share_telegram, 16)
            // 更多
            else ->
                TypeItem(getString(R.string.pan_share_more_icon), R.drawable.share_more_icon, 3)
        }
    }

    /**
     * 初始化发送邮箱的布局
     */
    private fun initEmailContainerView() {
        // Whichever of email and copy link was tapped last is stored under
        // share_with_email_or_link and comes first the next time this method runs.
        emailSendView.setOnClickListener {
            onChannelClickListener?.invoke(12)
            AppConfig.getInstance().putInt("share_with_email_or_link", 12)
            eventStatistic(12)
        }
        copyLinkView.setOnClickListener {
            onChannelClickListener?.invoke(2)
            AppConfig.getInstance().putInt("share_with_email_or_link", 2)
            eventStatistic(2)
        }

        // 2：复制链接在前，12：邮件在前
        val type = AppConfig.getInstance().getInt("share_with_email_or_link", 2)
        // Clears the container so the two views can be re-added in the chosen order; addView
        // throws for a view that still has a parent.
        llShareEmailContainer.removeAllViews()
        // A stored value other than 2 or 12 leaves the container empty. The email view is added
        // only when isShowEmail is true.
        when (type) {
            2 -> {
                llShareEmailContainer.addView(copyLinkView)
                if (isShowEmail) {
                    llShareEmailContainer.addView(emailSendView)
                }
            }
            12 -> {
                if (isShowEmail) {
                    llShareEmailContainer.addView(emailSendView)
                }
                llShareEmailContainer.addView(copyLinkView)
            }
        }
    }

    /**
     * 显示设置周期View
     */
    private fun showSettingView() {
        // Copies the channel panel's current height before hiding it; if that panel has not been
        // laid out yet, the height is 0.
        val settingLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, channelContentView.height)
        settingContentView.layoutParams = settingLayoutParams
        settingContentView.visibility = View.VISIBLE
        channelContentView.visibility = View.GONE
        // These listeners are attached again on every opening, replacing the previous ones.
        settingSelectPeriodView.setOnClickListener {
            if (periodContentView.visibility == View.GONE) {
                showPeriodList()
            }
        }
        settingViewBackBtn.setOnClickListener {
            if (settingContentView.visibility == View.VISIBLE) {
                settingContentView.visibility = View.GONE
                channelContentView.visibility = View.VISIBLE
            }
        }
        // The label is rebuilt before notifying the host because setChannelSettingLabel reads
        // isChecked for the public or private text.
        settingSecretCheck.setOnCheckedChangeListener { _, isChecked ->
            setChannelSettingLabel()
            onSecretChangeListener?.invoke(isChecked)
        }
    }

    /**
     * 显示周期选择的列表
     */
    private fun showPeriodList() {
        // Sized like the settings panel, from the channel panel's height, which stays fixed while
        // the channel panel is gone.
        val periodLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, channelContentView.height)
        periodContentView.layoutParams = periodLayoutParams
        periodContentView.visibility = View.VISIBLE
        settingContentView.visibility = View.GONE

        // Any exception from reading the selection or building the labels is logged, so a failed
        // click changes nothing and does not reach the host.
        mSharePeriodAdapter.setOnItemClick { _, sharePeriod ->
            try {
                val selectItem = mSharePeriodAdapter.getSelectedDays()
                setChannelSettingLabel()
                settingPeriodLabel.text = sharePeriod.getLabel()
                // 0 表示永久有效
                if (selectItem == 0) {
                    StatisticsLogger.logEvent("click_share_period_choice_permanent")
                }
                onPeriodItemClickListener?.invoke(selectItem)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
                DebugLog.d("ShareDialog", "share link period click error")
            } catch (e: Exception) {
                e.printStackTrace()
                DebugLog.d("ShareDialog", "share link period click error")
            }
        }
        periodViewBackBtn.setOnClickListener {
            if (periodContentView.visibility == View.VISIBLE) {
                periodContentView.visibility = View.GONE
                settingContentView.visibility = View.VISIBLE
            }
        }
        // The same list is handed to the adapter every time the panel opens.
        mSharePeriodAdapter.updateData(list)
        recyclerViewPeriod.layoutManager = LinearLayoutManager(context)
        recyclerViewPeriod.adapter = mSharePeriodAdapter
        StatisticsLogger.logView("view_share_period_choice_list")
    }

    private fun setChannelSettingLabel() {
        // Takes the first selected period and fills the pan_share_setting_label format with its
        // label, then the private or public link text.
        val period = list.filter { it.selected }[0]
        val linkStatus = if (settingSecretCheck.isChecked) {
            resources.getString(R.string.private_link)
        } else {
            resources.getString(R.string.public_link)
        }
        val labelText = resources.getString(R.string.pan_share_setting_label, period.getLabel(), linkStatus)

        tvPeriodTitle.text = labelText
    }

    /**
     * 根据横纵屏切换布局
     */
    private fun changLayoutOnOrientationChange() {
        // In portrait the window is a full-width bottom sheet with a fixed height and bottom
        // padding from share_dialog_virtual_navi_height. In landscape it is anchored at the end at
        // full height, and its width reuses the same dimen as the portrait height. The window only
        // picks up the changes when lp is assigned back to attributes.
        dialog?.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes ?: WindowManager.LayoutParams()
            with(resources) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setGravity(Gravity.BOTTOM)
                    setWindowAnimations(R.style.Animation_navigation_Bottom)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = context.resources.getDimensionPixelOffset(R.dimen.share_dialog_bottom_height)
                    // 设置背景
                    mContentView.setBackgroundResource(R.drawable.bg_dialog_bottom_white)
                    val paddingBottom = context.resources.getDimensionPixelOffset(R.dimen.share_dialog_virtual_navi_height)
                    mContentView.setPadding(0, 0, 0, paddingBottom)
                } else {
                    setGravity(Gravity.END)
                    setWindowAnimations(R.style.Animation_navigation_End)
                    lp.width = context.resources.getDimensionPixelOffset(R.dimen.share_dialog_bottom_height)
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT
                    // 设置背景
                    mContentView.setBackgroundResource(R.drawable.bg_dialog_bottom_night)
                    mContentView.setPadding(0, 0, 0, 0)
                }
            }
            attributes = lp
        }
    }

    /**
     * 分享的统计
     */
    private fun eventStatistic(channelType: Int) {
        // Ids with no branch, such as 3, log no event.
        when (channelType) {
            14 -> {
                StatisticsLogger.logEvent("sns_share_use_fb_messenger_action")
            }
            13 -> {
                StatisticsLogger.logEvent("sns_share_use_facebook_action")
            }
            16 -> {
                StatisticsLogger.logEvent("sns_share_use_tg_action")
            }
            15 -> {
                StatisticsLogger.logEvent("sns_share_use_wa_action")
            }
            12 -> {
                StatisticsLogger.logEvent("sns_share_use_email_action")
            }
            2 -> {
                StatisticsLogger.logEvent("sns_share_use_copy_link_action")
            }
        }
    }
}

/*
 * Shows a share sheet as a dialog with three panels that swap inside one retained content view: a
 * channel list, a settings panel (public or private link and a period label) and a period list.
 * onStart styles and places the window for the current orientation, then builds the channel list,
 * the email and copy-link row and the earn-plan banner. The channel order and the last choice
 * between email and copy link are read from and written back to ConfigManager3, so they carry over
 * between showings. Clicks and setting changes go to the host through the public listener
 * properties, and each is reported to StatisticsReporter.
 */
package com.cyviren.compass.sharelink.ui

import android.app.Dialog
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.sharelink.ui.adapter.ShareChannelAdapter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.TypeItem
import com.cyviren.compass.ui.share.ShareOption
import com.cyviren.compass.util.NightModeUtils
import kotlin.math.roundToInt

class ShareDialogFragment : DialogFragment() {

    companion object {
        /**
         * The ShareOption is stored in the arguments bundle under this key, so it is restored with
         * the fragment; it is read back through getParcelable, so ShareOption must be Parcelable.
         */
        private const val ARGUMENT_SHARE_OPTIONS = "share_options"
        private const val TAG = "ShareDialog"

        @JvmStatic
        fun newInstance(option: ShareOption): ShareDialogFragment = create(option)

        @JvmStatic
        fun create(shareOption: ShareOption): ShareDialogFragment = ShareDialogFragment().apply {
            arguments = bundleOf(ARGUMENT_SHARE_OPTIONS to shareOption)
        }
    }

    //渠道列表
    private val channelList by lazy {
        // Default order of channel typeIds 15, 14, 13, 16 and 3. It is a mutable list because
        // initChannelView may replace it with the stored order, and channel clicks move items to
        // the front.
        arrayListOf(
            convertTypeItem(15),
            convertTypeItem(14),
            convertTypeItem(13),
            convertTypeItem(16),
            convertTypeItem(3)
        )
    }

    /**
     * Period choices for the settings panel. When built, only PERMANENT is selected, and the label
     * code takes the first selected item, so at least one item must stay selected.
     */
    private val list: List<SharePeriodAdapter.SharePeriodItem> by lazy {
        listOf(
            SharePeriodAdapter.SharePeriodItem(
                requireContext(),
                SharePeriodAdapter.SharePeriodType.WEEK,
                false
            ),
            SharePeriodAdapter.SharePeriodItem(
                requireContext(),
                SharePeriodAdapter.SharePeriodType.MONTH,
                false
            ),
            SharePeriodAdapter.SharePeriodItem(
                requireContext(),
                SharePeriodAdapter.SharePeriodType.PERMANENT,
                true
            )
        )
    }

    private val mSharePeriodAdapter: SharePeriodAdapter by lazy {
        SharePeriodAdapter(requireContext(), SharePeriodAdapter.SharePeriodAdapterType.NORMAL)
    }

    /**
     * Inflated once, and onCreateView returns this same view each time after it leaves the
     * previous dialog.
     */
    private val mContentView: View by lazy {
        // Inflated with no parent, using the fragment's context at first access, which is
        // onCreateView.
        LayoutInflater.from(context).inflate(R.layout.dialog_share_layout, null)
    }

    private val channelContentView: View by lazy {
        mContentView.findViewById(R.id.ll_share_layout_content)
    }

    private val shareTitleLayout: View by lazy {
        mContentView.findViewById(R.id.share_title_layout)
    }

    private val shareTitle: TextView by lazy {
        mContentView.findViewById(R.id.share_title)
    }

    private val shareRecyclerView: RecyclerView by lazy {
        mContentView.findViewById(R.id.rcy_channel)
    }

    private val llShareEmailContainer: LinearLayout by lazy {
        mContentView.findViewById(R.id.ll_share_email_container)
    }

    private val emailSendView: View by lazy {
        mContentView.findViewById(R.id.tv_share_email_entrance)
    }

    private val copyLinkView: View by lazy {
        mContentView.findViewById(R.id.tv_share_copy_link)
    }

    private val cancel: View by lazy {
        mContentView.findViewById(R.id.img_cancel)
    }

    private val periodLabelView: View by lazy {
        mContentView.findViewById(R.id.share_period_layout_top)
    }

    private val tvPeriodTitle: TextView by lazy {
        mContentView.findViewById(R.id.tv_share_period_title)
    }

    private val settingContentView: View by lazy {
        mContentView.findViewById(R.id.ll_share_layout_settings)
    }

    private val settingViewBackBtn: View by lazy {
        mContentView.findViewById(R.id.img_share_setting_back)
    }

    private val settingSelectPeriodView: View by lazy {
        mContentView.findViewById(R.id.cl_select_period)
    }

    private val settingSecretCheck: CheckBox by lazy {
        mContentView.findViewById(R.id.ck_setting_secret)
    }

    private val settingPeriodLabel: TextView by lazy {
        mContentView.findViewById(R.id.tv_setting_period_label)
    }

    private val periodContentView: View by lazy {
        mContentView.findViewById(R.id.rl_share_period_layout_list_view)
    }

    private val periodViewBackBtn: View by lazy {
        mContentView.findViewById(R.id.img_share_period_list_back)
    }

    private val recyclerViewPeriod: RecyclerView by lazy {
        mContentView.findViewById(R.id.rv_share_period)
    }

    /**
     * These lazies use NONE, which gives no locking, so they must only be touched on the main
     * thread, as the view code here does.
     */
    private val earnPlanLayout by lazy(LazyThreadSafetyMode.NONE) {
        mContentView.findViewById<View>(R.id.earn_plan_layout)
    }
    private val planMainIv by lazy(LazyThreadSafetyMode.NONE) {
        mContentView.findViewById<ImageView>(R.id.plan_main_iv)
    }
    private val planTv by lazy(LazyThreadSafetyMode.NONE) {
        mContentView.findViewById<TextView>(R.id.plan_tv)
    }
    private val planTipsTv by lazy(LazyThreadSafetyMode.NONE) {
        mContentView.findViewById<TextView>(R.id.plan_tips_tv)
    }

    private val shareOptions by lazy {
        // Null when the fragment was built without arguments. Each reader then falls back to a
        // default: settings shown, email shown and no earn plan.
        arguments?.getParcelable<ShareOption>(ARGUMENT_SHARE_OPTIONS)
    }

    /**
     * Callbacks for the host. onChannelClickListener gets the clicked typeId, including 12 for
     * email and 2 for copy link. onPeriodItemClickListener gets the selected day count, where 0
     * means permanent.
     */
    var onSecretChangeListener: ((isChecked: Boolean) -> Unit)? = null
    var onPeriodItemClickListener: ((periodTime: Int) -> Unit)? = null
    var onPeriodLabelViewClickListener: (() -> Unit)? = null
    var onChannelClickListener: ((channelType: Int) -> Unit)? = null

    /**
     * False when no dialog exists yet or it has been dismissed.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The window is only resized while it is showing; otherwise the next onStart applies the
        // current orientation anyway.
        if (dialog?.isShowing == true) {
            changLayoutOnOrientationChange()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ModerDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (mContentView.parent as? ViewGroup)?.removeView(mContentView)
        // A view can have only one parent, so the shared view is detached from the previous dialog
        // first; adding a view that still has a parent throws IllegalStateException.
        return mContentView
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // Corner radius of 11dp rounded to whole pixels, for example a density of 2.75 gives
            // 30.25, which becomes 30f. Without a context it is 0f.
            val radius = context?.resources?.displayMetrics?.let { displayMetrics ->
                (11 * displayMetrics.density).roundToInt().toFloat()
            } ?: 0f
            NightModeUtils.applyNightModeDialogForeground(it, radius, radius)
        }
        changLayoutOnOrientationChange()
        // Runs on every onStart, so listeners and container children are set up again each time
        // the dialog is shown.
        initChannelView()

        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (periodContentView.visibility == View.VISIBLE) {
                    periodContentView.visibility = View.GONE
                    settingContentView.visibility = View.VISIBLE
                    return@setOnKeyListener true
                } else if (settingContentView.visibility == View.VISIBLE) {
                    settingContentView.visibility = View.GONE
                    channelContentView.visibility = View.VISIBLE
                    return@setOnKeyListener true
                }
            }
            // When the channel panel is showing, returning false lets the dialog handle back as
            // usual.
            return@setOnKeyListener false
        }
    }

    private fun changLayoutOnOrientationChange() {
        dialog?.window?.let {
            // Clears the decor view's padding so the content reaches the window edges.
            it.decorView.setPadding(0, 0, 0, 0)
            val attr = it.attributes ?: WindowManager.LayoutParams()
            // Portrait makes a full-width sheet at the bottom; landscape docks the sheet at the
            // end edge with full height. Landscape reuses the share_dialog_height dimension as its
            // width.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.anim_dialog_slide_from_bottom) // 添加动画
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                // The taller dimension is used only when the earn-plan banner may be shown.
                attr.height = if (shareOptions?.showEarnPlan == true) {
                    it.context.resources.getDimensionPixelOffset(R.dimen.share_dialog_height_money)
                } else {
                    it.context.resources.getDimensionPixelOffset(R.dimen.share_dialog_height)
                }
                mContentView.setBackgroundResource(R.drawable.share_top_radius_bg)
                val bottom =
                    it.context.resources.getDimensionPixelOffset(R.dimen.share_dialog_padding_bottom)
                mContentView.setPadding(0, 0, 0, bottom)
            } else {
                //横屏
                it.setGravity(Gravity.END)
                it.setWindowAnimations(R.style.anim_dialog_slide_from_right)
                attr.width = it.context.resources.getDimensionPixelOffset(R.dimen.share_dialog_height)
                attr.height = WindowManager.LayoutParams.MATCH_PARENT
                mContentView.setBackgroundResource(R.drawable.share_left_radius_bg)
                mContentView.setPadding(0, 0, 0, 0)
            }
            // The attributes must be assigned back to the window for the width and height changes
            // to take effect.
            it.attributes = attr
        }
    }

    /**
     * Builds the label, icon and id for a channel typeId. Any id not listed becomes the typeId 3
     * item, so a stored order with unknown ids still gives valid items.
     */
    private fun convertTypeItem(typeId: Int): TypeItem{
        val typeItem = when(typeId){
            15 ->{
                TypeItem(
                    getString(R.string.share_dialog_whatsapp),
                    R.drawable.ic_share_channel_whatsapp,
                    15
                )
            }
            14 ->{
                TypeItem(
                    getString(R.string.share_dialog_messenger),
                    R.drawable.ic_share_channel_messenger,
                    14
                )
            }
            16 ->{
                TypeItem(
                    getString(R.string.share_dialog_telegram),
                    R.drawable.ic_share_channel_telegram,
                    16
                )
            }
            13 ->{
                TypeItem(
                    getString(R.string.share_dialog_facebook),
                    R.drawable.ic_share_channel_facebook,
                    13
                )
            }
            3 ->{
                TypeItem(
                    getString(R.string.share_dialog_more),
                    R.drawable.ic_share_channel_more,
                    3
                )
            }
            else ->{
                TypeItem(
                    getString(R.string.share_dialog_more),
                    R.drawable.ic_share_channel_more,
                    3
                )
            }
        }

        return typeItem
    }

    //初始化渠道列表
    private fun initChannelView() {
        shareTitle.setText(R.string.share_dialog_title)
        setChannelSettingLabel()
        // The settings label shows the currently selected period item.
        settingPeriodLabel.text = list.filter { it.isSelected }[0].label

        cancel.setOnClickListener {
            dismissAllowingStateLoss()
            StatisticsReporter.reportClick("share_dialog_cancel_click")
        }

        //处理渠道的排序
        val channelListStr = ConfigManager3.getInstance().getString("share_channel_list_order")
        // With no stored order, the default order stays as it is. The list is cleared only after
        // the stored JSON has parsed to a non-null list. For example, "[16,15]" leaves just two
        // items, with typeIds 16 and 15.
        if (!channelListStr.isNullOrEmpty()) {
            var orderlist :List<Int>? = null
            try {
                val gson = Gson()
                val type = object : TypeToken<List<Int>>() {}.type
                orderlist = gson.fromJson<List<Int>>(channelListStr,type)
            } catch (e: JsonSyntaxException) {
                // A malformed value only throws when Logger.enable is true; otherwise orderlist
                // stays null and the default order is kept.
                if (Logger.enable) {
                    throw DevelopException(e)
                }
            }
            if (orderlist != null) {
                channelList.clear()
                orderlist!!.toList().map {
                    convertTypeItem(it)
                }.also {
                    channelList.addAll(it)
                }
            }
        }

        //初始化recyclerView
        shareRecyclerView.adapter =
            ShareChannelAdapter(channelList) { _, item, position ->
                onChannelClickListener?.invoke(item.typeId)
                // The clicked channel moves to the front, except the typeId 3 item. For example,
                // clicking position 2 in [15,14,13,16,3] gives [13,15,14,16,3].
                if (3 != item.typeId) {
                    channelList.add(0, channelList.removeAt(position))
                    shareRecyclerView.adapter?.notifyDataSetChanged()
                }
                //保存渠道顺序
                val orderlist = channelList.map { it.typeId }.toList()
                // The order is saved on every click, including clicks on typeId 3 that leave the
                // order unchanged, and it is read back the next time the channel view is built.
                ConfigManager3.getInstance().setString("share_channel_list_order", Gson().toJson(orderlist))
                //统计点击事件
                eventStatistic(item.typeId)
            }

        //配置分享设置界面
        val shareOption = shareOptions
        // A null option counts as settable, so the settings entry shows by default.
        if (shareOption == null || shareOption.canBeSet) {
            ViewUtils.visible(periodLabelView)
        } else {
            ViewUtils.gone(periodLabelView)
        }
        periodLabelView.setOnClickListener {
            // The click is ignored while the period list is open.
            if (periodContentView.visibility == View.GONE) {
                showSettingView()
                StatisticsReporter.reportEvent("sns_share_setting_action")
                onPeriodLabelViewClickListener?.invoke()
            }
        }

        //发送邮件和复制链接
        initEmailContainerView()

        //营收计划
        initEarnPlanView()
    }

    private fun initEarnPlanView() {
        val planInfo = Account.webMasterInfo.planInfo
        // The banner is changed only when the option asks for it and plan info exists; otherwise
        // it keeps the visibility set in the layout.
        if (shareOptions?.showEarnPlan == true && planInfo != null) {
            earnPlanLayout.visibility = View.VISIBLE
            // Plan 202 and plan 201 each have their own image and text; any other plan hides the
            // banner. The price is padded with spaces before it is formatted into the tip string.
            if (planInfo.planID == 202L) {
                planMainIv.setImageResource(R.drawable.earn_plan_of_video_img)
                planTv.text = getString(R.string.welfare_of_video_title)
                planTipsTv.text =
                    getString(R.string.welfare_of_video_tips, "1000", " ${planInfo.price} ")
            } else if (planInfo.planID == 201L) {
                planMainIv.setImageResource(R.drawable.earn_plan_of_invite_new_img)
                planTv.text = getString(R.string.welfare_of_invite_title)
                planTipsTv.text =
                    getString(R.string.welfare_of_invite_tips, " ${planInfo.price} ")
            } else {
                earnPlanLayout.visibility = View.GONE
            }
        }
    }

    private fun initEmailContainerView() {
        emailSendView.setOnClickListener {
            onChannelClickListener?.invoke(12)
            // The last choice, 12 or 2, is remembered so that its view comes first the next time
            // the dialog is shown.
            ConfigManager3.getInstance()
                .setInt("share_with_email_or_link",
                    12
                )
            eventStatistic(12)
        }
        copyLinkView.setOnClickListener {
            onChannelClickListener?.invoke(2)
            ConfigManager3.getInstance()
                .setInt("share_with_email_or_link",
                    2
                )
            eventStatistic(2)
        }
        // Defaults to 2, so copy link comes first when nothing has been stored.
        val emailOrCopy = ConfigManager3.getInstance()
            .getInt("share_with_email_or_link",
                2
            )
        // Both views are already in the container after an earlier onStart, so they are removed
        // before being added again in the stored order. Any stored value other than 2 or 12 leaves
        // the container empty.
        llShareEmailContainer.removeAllViews()
        //限制展示“邮件发送入口”
        val isShowEmail = shareOptions?.isShowEmail ?: true
        when (emailOrCopy) {
            2 -> {
                llShareEmailContainer.addView(copyLinkView)
                if(isShowEmail)llShareEmailContainer.addView(emailSendView)
            }
            12 -> {
                if(isShowEmail)llShareEmailContainer.addView(emailSendView)
                llShareEmailContainer.addView(copyLinkView)
            }
        }

    }

    private fun eventStatistic(channelType: Int) {
        // typeId 3 and unknown ids report nothing.
        when (channelType) {
            12 -> StatisticsReporter.reportEvent("sns_share_use_email_action")
            2 -> StatisticsReporter.reportEvent("sns_share_use_copy_link_action")
            13 -> StatisticsReporter.reportEvent("sns_share_use_facebook_action")
            14 -> StatisticsReporter.reportEvent("sns_share_use_fb_messenger_action")
            15 -> StatisticsReporter.reportEvent("sns_share_use_wa_action")
            16 -> StatisticsReporter.reportEvent("sns_share_use_tg_action")
        }
    }

    private fun setChannelSettingLabel() {
        // Builds the title from the first selected period label and the private or public wording,
        // depending on the checkbox.
        val selectedItem = list.filter { it.isSelected }[0]
        tvPeriodTitle.text = if (settingSecretCheck.isChecked) {
            val secret = resources.getString(R.string.private_link)
            resources.getString(R.string.share_dialog_period_prefix, selectedItem.label, secret)
        } else {
            val secret = resources.getString(R.string.public_link)
            resources.getString(R.string.share_dialog_period_prefix, selectedItem.label, secret)
        }
    }

    private fun showPeriodList() {
        // The panel copies the channel panel's current height, so swapping panels does not resize
        // the sheet.
        periodContentView.layoutParams =
            RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, channelContentView.height)
        periodContentView.visibility = View.VISIBLE
        settingContentView.visibility = View.GONE

        // The listener, adapter and items are set again each time the list opens. The label,
        // statistics and host callback follow the adapter's selected days; a selection of 0 days
        // is reported as the permanent choice.
        mSharePeriodAdapter.onItemClick = { _, option ->
            try {
                val selectedDays = mSharePeriodAdapter.getSelectedDays()
                setChannelSettingLabel()
                settingPeriodLabel.text = option.label
                if (selectedDays == 0) {
                    StatisticsReporter.reportEvent("click_share_period_choice_permanent")
                }
                onPeriodItemClickListener?.invoke(selectedDays)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        periodViewBackBtn.setOnClickListener {
            if (periodContentView.visibility == View.VISIBLE) {
                periodContentView.visibility = View.GONE
                settingContentView.visibility = View.VISIBLE
            }
        }
        mSharePeriodAdapter.setItems(list)
        recyclerViewPeriod.layoutManager = LinearLayoutManager(context)
        recyclerViewPeriod.adapter = mSharePeriodAdapter
        StatisticsReporter.reportView("view_share_period_choice_list")
    }

    private fun showSettingView() {
        // Reads the channel panel's height at click time, after layout, so the settings panel
        // takes the same space.
        settingContentView.layoutParams =
            RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, channelContentView.height)
        settingContentView.visibility = View.VISIBLE
        channelContentView.visibility = View.GONE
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
        // Replaces any earlier listener, because this runs on every opening of the settings panel.
        // The title is updated before the host hears of the change.
        settingSecretCheck.setOnCheckedChangeListener { _, isChecked ->
            setChannelSettingLabel()
            onSecretChangeListener?.invoke(isChecked)
        }
    }

}

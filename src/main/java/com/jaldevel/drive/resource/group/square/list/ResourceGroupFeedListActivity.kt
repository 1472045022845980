/*
 * Shows a paged feed of group questions and answers, optionally led by a question passed in
 * through the launch intent. initView sets up the system bars, list, listeners and LiveData
 * observers, then requests the first page. Later pages are requested from the refresh footer, with
 * true passed to loadData. The view model publishes items, summary totals, a can-load-more flag
 * and paging state, which this activity forwards to the adapter, the header text and the refresh
 * layout. Link and card taps from the adapter open pages and log statistics, and the header
 * switches between transparent and white as the app bar collapses.
 */
package com.jaldevel.drive.resource.group.square.list

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.arch.paging.state.PagingState
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.utils.ActivityUtils
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.business.widget.dragselect.singledragselect.DragSelectRecyclerView
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.ResourceGroupUrls
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedQuestionInfo
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.util.DisplayUtils
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * ResourceGroup Feed列表界面页面
 */
@Tag("ResourceGroupFeedListActivity")
class ResourceGroupFeedListActivity : BaseActivity() {
    companion object {
        /**
         * Key for the Parcelable question that topQuestionData reads back, so startWithQuestion
         * and topQuestionData must use the same key.
         */
        private const val PARAM_EXTRA_QUESTION_INFO = "param_extra_question_info"

        /**
         * Starts with no extras, so topQuestionData resolves to null and the first load has no
         * leading question.
         */
        fun start(context: Context) {
            Intent(context, ResourceGroupFeedListActivity::class.java).apply {
            }.also { context.startActivity(it) }
        }

        fun startWithQuestion(context: Context, questionInfo: GroupFeedQuestionInfo) {
            Intent(context, ResourceGroupFeedListActivity::class.java).apply {
                putExtra(PARAM_EXTRA_QUESTION_INFO, questionInfo)
            }.also { context.startActivity(it) }
        }
    }

    /**
     * Wall-clock milliseconds stored in each onResume and read in onPause to measure how long the
     * page was visible.
     */
    private var resumeTime = 0L

    /**
     * The factory needs a BaseApplication, so any other Application type throws
     * IllegalStateException on first access, which happens inside initView.
     */
    private val viewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            ViewModelProvider(this,
                ViewModelFactories.createFactory(curApplication)
            ).get(ResourceGroupFeedListViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    /**
     * Lazy, so the two listener properties declared further down are already initialized when
     * initViewStyle first builds the adapter.
     */
    private val adapter by lazy {
        ResourceGroupFeedListAdapter(
            onLinkClickListener = onLinkClickListener,
            onCardClickListener = onCardClickListener
        )
    }

    /**
     * Parsed once, on first access. It is null when launched through start(), and that null is
     * passed to the first loadData call unchanged.
     */
    private val topQuestionData by lazy {
        intent?.getParcelableExtra<GroupFeedQuestionInfo>(PARAM_EXTRA_QUESTION_INFO)
    }

    /**
     * Only read by refreshSearchStyle as the ask button's fill; nothing here reassigns it.
     */
    @ColorInt
    private var themeColor = Color.BLACK

    override fun getLayoutId(): Int = R.layout.resource_group_feed_list_activity

    /**
     * Returning false leaves status bar styling to initSystemUI and onResume.
     */
    override fun needSetStatusBar(): Boolean = false

    override fun initView() {
        initSystemUI()
        initViewStyle()
        initListener()
        initViewModel()
        // The first load passes false, so it is not a load-more request, and it carries the
        // optional leading question.
        viewModel.loadData(this, lifecycleOwner, false, topQuestionData)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not only once in initSystemUI.
        ActivityUtils.setStatusBarTransparent(this)
        resumeTime = System.currentTimeMillis()
        findViewById<ImageView>(R.id.feed_list_user_icon).setPadding(0, 0, 0, 0)
        StatisticsLogger.logEvent("resource_group_feed_list_show")
    }

    override fun onPause() {
        super.onPause()
        // Logged value is seconds as a float: a resume at 10,000 ms and a pause at 12,500 ms logs
        // "2.5".
        StatisticsLogger.logEventWithValue(
            "resource_group_feed_list_view_time",
            ((System.currentTimeMillis() - resumeTime) / 1000F).toString()
        )
    }

    /**
     * Only AnswerItem data reacts, and only its first URL is used. Other item types, and answers
     * without URLs, do nothing.
     */
    private val onLinkClickListener: (Int, ResourceGroupFeedItems.Item, View) -> Unit = { _, data, _ ->
        (data as? ResourceGroupFeedItems.AnswerItem)?.apply {
            replyContentInfo()?.urlList?.getOrNull(0)?.let {
                // Comparing with true treats a null result like false: a toast is shown and no
                // click event is logged.
                if (DriveContext.shareOpenWrapPage(it.url, this@ResourceGroupFeedListActivity,
                        "chain_from_group_feed_list") == true) {
                    StatisticsLogger.logEventWithId(
                        "resource_group_feed_answer_link_click",
                        it.url,
                        questionId
                    )
                } else {
                    ToastUtils.showToast(R.string.task_failed)
                }
            }
        }
    }

    /**
     * Items with an empty questionId are ignored. Otherwise the question page opens, and the tap
     * is then logged with the URLs of that question's answers.
     */
    private val onCardClickListener: (Int, ResourceGroupFeedItems.Item, View) -> Unit = { _, data, _ ->
        if (data.questionId.isNotEmpty()) {
            CommonWebViewActivity.startActivity(
                context,
                ResourceGroupUrls.questionPageUrl(data.questionId)
            )
            // The list is filtered to items sharing the tapped questionId, and each answer's URLs
            // are joined with ", ". For example, one answer with URLs a and b plus one with none
            // gives "a, b, ". A null list value gives "".
            val link = viewModel.itemsLiveData().value
                ?.filter { it.questionId == data.questionId }
                ?.filterIsInstance<ResourceGroupFeedItems.AnswerItem>()
                ?.joinToString { answer ->
                    answer.replyContentInfo()?.urlList?.joinToString { it.url } ?: ""
                }
                ?: ""
            StatisticsLogger.logEventWithId(
                "resource_group_feed_card_click",
                link,
                data.questionId
            )
        }
    }

    private fun initViewStyle() {
        refreshSearchStyle()
        // 列表
        findViewById<DragSelectRecyclerView>(R.id.rcv_resource_list).apply {
            // Item animations are turned off, so list updates from updateData are drawn without
            // them.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ResourceGroupFeedListActivity)
            adapter = this@ResourceGroupFeedListActivity.adapter
        }
        // Smart刷新
        findViewById<SmartRefreshLayout>(R.id.refresh_resource_list)?.apply {
            // Pull-to-refresh is off; only footer load-more is used. The footer is stopped by the
            // LoadMoreFinished observer and enabled or disabled by canLoadMoreLiveData.
            setEnableRefresh(false)
            setRefreshFooter(
                RefreshFooterWrapper(
                    LayoutInflater.from(context).inflate(R.layout.custom_refresh_footer, null)
                )
            )
            setOnLoadMoreListener {
                viewModel.loadData(this@ResourceGroupFeedListActivity, lifecycleOwner, true)
            }
        }

        findViewById<ImageView>(R.id.feed_list_user_icon).postDelayed(
            {
                findViewById<ImageView>(R.id.feed_list_user_icon).setPadding(0, 0, 0, 0)
            }, 50
        )
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.feed_list_back).setOnClickListener {
            onBackPressed()
        }
        // 询问
        findViewById<ImageButton>(R.id.feed_list_ask_question).setOnClickListener {
            showAskQuestionDialog()
        }

        // Clearing the state list animator drops the app bar's state-driven elevation animation.
        findViewById<AppBarLayout>(R.id.group_feed_list_header).stateListAnimator = null

        findViewById<AppBarLayout>(R.id.group_feed_list_header)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (-verticalOffset == appBarLayout.totalScrollRange) {
                findViewById<TextView>(R.id.statusbarCenterTitle).show()
                showWhiteTop()
            } else {
                findViewById<TextView>(R.id.statusbarCenterTitle).hide()
                showTransparentTop()
            }
        })
    }

    private fun initSystemUI() {
        ActivityUtils.setStatusBarTransparent(this)
        // 全局 设置沉浸状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // This assignment replaces all other visibility flags with the light status bar flag
        // alone, giving dark status bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // 顶部背景 view 适配状态栏高度
        findViewById<View>(R.id.status_bar_view).apply {
            // The height becomes the status bar height plus home_index_head_height. For example,
            // 72 px plus 150 px gives 222 px, so the header background also covers the status bar
            // area.
            val paramsNh = layoutParams
            val statusHeight = DisplayUtils.getStatusBarHeight(this@ResourceGroupFeedListActivity)
            paramsNh.height = statusHeight + this@ResourceGroupFeedListActivity.context.resources
                .getDimensionPixelOffset(R.dimen.home_index_head_height)
            layoutParams = paramsNh
        }
    }

    /**
     * The status bar view is only visible in the collapsed state.
     */
    private fun showWhiteTop() {
        val statusBar = findViewById<View>(R.id.status_bar_view)
        statusBar.show()
        findViewById<RelativeLayout>(R.id.feed_list_header_layout)
            .setBackgroundResource(R.color.white)
    }

    private fun showTransparentTop() {
        val statusBar = findViewById<View>(R.id.status_bar_view)
        // gone rather than hide, so the view gives up its layout space while the header is
        // transparent.
        statusBar.gone()
        findViewById<RelativeLayout>(R.id.feed_list_header_layout)
            .setBackgroundResource(R.color.transparent)
    }

    private fun initViewModel() {
        viewModel.summaryLiveData().observe(this) {
            // Produces the question-total string, a " · " separator, then the resource-total
            // string, each filled from the summary.
            findViewById<TextView>(R.id.group_feed_list_qa_total).text =
                context.getString(R.string.group_feed_list_qa_total, it.questionTotal) +
                    " · " +
                    context.getString(R.string.group_feed_list_resource_total, it.resourceTotal)
        }

        viewModel.itemsLiveData().observe(this) {
            adapter.updateData(it)
        }

        // Follows the view model's flag, so the footer stops offering more pages once it reports
        // false.
        viewModel.canLoadMoreLiveData().observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_resource_list)?.setEnableLoadMore(it)
        }

        viewModel.loadStateLiveData().observe(this) {
            // Only LoadMoreFinished is handled, ending the footer's loading state; every other
            // paging state is ignored here.
            when (it) {
                is PagingState.LoadMoreFinished -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_resource_list)?.finishLoadMore()
                }
                else -> {

                }
            }
        }
    }

    private fun refreshSearchStyle() {
        findViewById<ImageButton>(R.id.feed_list_ask_question).apply {
            // A rounded background in themeColor with a 24 dp corner radius, converted to pixels
            // for the current device.
            background = GradientDrawable().apply {
                setColor(themeColor)
                cornerRadius = DeviceInfoUtils.dip2px(this@ResourceGroupFeedListActivity.context, 24F).toFloat()
            }
        }
    }

    private fun showAskQuestionDialog() {
        // The layout opens with the bottom theme; the lambda binds the dialog's views when the
        // builder calls it.
        val builder = DialogFragmentBuilder(R.layout.group_feed_ask_question_dialog,
            DialogFragmentBuilder.Theme.BOTTOM
        ) { view, dialogFragment ->
            view.findViewById<ImageView>(R.id.icon_view).let {
                // Loads the default avatar URL, with the bundled default head icon as placeholder;
                // the trailing false is passed through unchanged.
                GlideImageLoader.getInstance().displayImage(
                    ResourceGroupFeedAvatar.defaultAvatarUrl(),
                    R.drawable.user_default_head_icon,
                    it,
                    false
                )
            }
            // 消费点击事件
            view.setOnClickListener {

            }
            view.findViewById<ImageView>(R.id.dialog_close_icon).setOnClickListener {
                dialogFragment.dismiss()
            }
            // The tips string is formatted with a contact address as its single argument.
            view.findViewById<TextView>(R.id.dialog_content).let {
                it.text = getString(R.string.group_resource_qa_dialog_content_tips,
                    "support@feedback.example")
            }
        }
        // Touching outside the dialog closes it, in addition to the close icon.
        builder.setCanceledOnTouchOutside(true)
        builder.show(this)
    }
}

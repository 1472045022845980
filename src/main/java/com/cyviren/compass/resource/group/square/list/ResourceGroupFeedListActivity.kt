/*
 * Shows a scrolling feed of group questions and answers, optionally opened with one question
 * passed in the launch intent. initView sets up the status bar, the list and its load-more footer,
 * the collapsing-header listener and the LiveData observers, then asks the view model for the
 * first page. The observers push the summary, list data, has-more flag and load completion back
 * into the views. Taps on links and cards open a page and report a click, resume and pause bracket
 * a viewing-time report, and several lifecycle callbacks send any Throwable from super to
 * GaeaExceptionCatcher.
 */
package com.cyviren.compass.resource.group.square.list

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedQuestionInfo
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.base.utils.StatusBarUtils
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.common.request.state.RequestState
import com.cyviren.compass.resource.group.ResourceGroupUrls
import com.cyviren.compass.resource.group.square.list.grid.AnswerItem
import com.cyviren.compass.resource.group.square.list.grid.FeedItem
import com.cyviren.compass.statistics.StatisticsReporter
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.activity_resource_group_feed_list.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("ResourceGroupFeedListActivity")
class ResourceGroupFeedListActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    ResourceGroupFeedListActivity::class.java
                )
            )
        }

        /**
         * The extra key must match the one read in topQuestionData, which reads it with
         * getParcelableExtra.
         */
        fun startWithQuestion(context: Context, questionInfo: GroupFeedQuestionInfo) {
            context.startActivity(
                Intent(
                    context,
                    ResourceGroupFeedListActivity::class.java
                ).apply {
                    putExtra("param_extra_question_info", questionInfo)
                }
            )
        }
    }

    /**
     * Set in onResume and read in onPause; resuming at 10,000 ms and pausing at 12,500 ms reports
     * "2.5" seconds.
     */
    private var resumeTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_resource_group_feed_list

    override fun needSetStatusBar(): Boolean = false

    /**
     * Throws on first access if the application is not a BaseApplication, because the factory is
     * built from that instance.
     */
    private val viewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(ResourceGroupFeedListViewModel::class.java)
    }

    /**
     * Being lazy, this is built on first use in initViewStyle, when both listener properties
     * declared below are already initialized; an eager initializer here would run before them and
     * receive nulls.
     */
    private val adapter by lazy {
        ResourceGroupFeedListAdapter(
            onLinkClickListener,
            onCardClickListener
        )
    }

    /**
     * Null when the activity was opened through start() rather than startWithQuestion.
     */
    private val topQuestionData by lazy {
        intent?.getParcelableExtra<GroupFeedQuestionInfo>("param_extra_question_info")
    }

    private var themeColor = Color.BLACK

    /**
     * Acts only on AnswerItem entries that have at least one URL, and opens only the first URL.
     * Comparing with true treats both a false and a null result as failure, which shows the toast.
     */
    private val onLinkClickListener: (Int, FeedItem, View) -> Unit = { _, item, _ ->
        if (item is AnswerItem) {
            val url = item.replyContent?.urlList?.getOrNull(0)
            url?.let {
                val success = DriveContext.shareOpenWrapPage(
                    it.url,
                    this,
                    "chain_from_group_feed_list"
                )
                if (success == true) {
                    StatisticsReporter.reportClick(
                        "resource_group_feed_answer_link_click",
                        it.url,
                        item.questionId
                    )

                } else {
                    ToastUtils.showToast(R.string.wxapi_share_error2)
                }
            }
        }
    }
    /**
     * Items with an empty questionId are ignored. The reported value joins the URLs of every
     * AnswerItem in the current list that shares this questionId, using the default ", "
     * separator: answers with URLs [a, b] and [c] give "a, b, c".
     */
    private val onCardClickListener: (Int, FeedItem, View) -> Unit = { _, item, _ ->
        if (item.questionId.isNotEmpty()) {
            CommonWebViewActivity.start(
                context,
                ResourceGroupUrls.hiveDetailUrl(
                    item.questionId
                )
            )
            val urlValue = viewModel.feedList.value?.filter {
                it.questionId == item.questionId
            }?.filterIsInstance<AnswerItem>()?.joinToString {
                it.replyContent?.urlList?.joinToString {
                    it.url
                } ?: ""
            } ?: ""
            StatisticsReporter.reportClick(
                "resource_group_feed_card_click",
                urlValue,
                item.questionId
            )
        }
    }

    private fun initListener() {
        tv_bar_finish.setOnClickListener { onBackPressed() }
        iv_group_ask_question.setOnClickListener {
            showAskQuestionDialog()
        }
        // Clearing the state list animator keeps the app bar from animating its own elevation.
        appBarLayout.stateListAnimator = null
        // verticalOffset is 0 when fully expanded and reaches -totalScrollRange only when fully
        // collapsed. With a range of 300, an offset of -300 shows the title and the white top,
        // while -299 falls back to the transparent top.
        appBarLayout.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                // 滑到底
                if (-verticalOffset == appBarLayout.totalScrollRange) {
                    ViewUtils.show(tv_bar_title)
                    showWhiteTop()
                } else { // 未完全滑倒
                    ViewUtils.hide(tv_bar_title)
                    showTransparentTop()
                }
            })
    }

    private fun initSystemUI() {
        // The light status bar flag asks for dark status bar icons, which stay readable over the
        // white top bar.
        StatusBarUtils.setImmersiveStatusBar(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The top bar is as tall as the status bar plus the title bar, so it also covers the area
        // behind the immersive status bar.
        val layoutParams = bg_top_bar.layoutParams
        layoutParams.height = ScreenUtils.getStatusBarHeight(this) +
                context.resources.getDimensionPixelOffset(R.dimen.common_title_bar_height)
        bg_top_bar.layoutParams = layoutParams
    }

    private fun initViewModel() {
        // The summary's row is shown as the file count and its column as the hive count, joined
        // with " · ".
        viewModel.summary.observe(this) {
            tv_feed_file_count.text = context.getString(
                R.string.resource_group_file_count,
                it.row
            ) + " · " + context.getString(
                R.string.resource_group_hive_count,
                it.column
            )
        }
        viewModel.feedList.observe(this) {
            adapter.setData(it)
        }
        viewModel.hasMore.observe(this) {
            smart_refresh?.setEnableLoadMore(it)
        }
        // Only a success ends the load-more footer animation; any other state leaves it running.
        viewModel.loadState.observe(this) { it ->
            if (it is RequestState.RequestStateSuccess) {
                smart_refresh?.finishLoadMore()
            }
        }
    }

    private fun initViewStyle() {
        refreshSearchStyle()
        // With no item animator, replacing the data through setData shows no change animations.
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = LinearLayoutManager(this)

        recycler_view.adapter = adapter
        // 加载更多
        smart_refresh?.apply {
            // Pull-to-refresh is off, so load-more is the only gesture here; it passes true, while
            // the first load in initView passes false.
            setEnableRefresh(false)
            setRefreshFooter(
                RefreshFooterWrapper(
                    LayoutInflater.from(context).inflate(
                        R.layout.loading_lottie, null
                    )
                )
            )
            setOnLoadMoreListener {
                viewModel.loadGroupFeed(this@ResourceGroupFeedListActivity, lifecycleOwner, true)
            }
        }
        // The padding reset runs 50 ms later, after the view has been posted; onResume repeats the
        // same reset.
        largeIv.postDelayed({
            largeIv.setPadding(0, 0, 0, 0)
        }, 50)
    }

    private fun refreshSearchStyle() {
        val bg = GradientDrawable()
        bg.setColor(themeColor)
        // The 24 dp radius is converted to pixels for the current screen density.
        bg.cornerRadius = DeviceInfoUtils.dp2px(context, 24f).toFloat()
        iv_group_ask_question.background = bg
    }

    /**
     * Opens a bottom-sheet dialog that shows a thumbnail, a close button and a formatted contact
     * line. A tap outside the dialog also dismisses it.
     */
    private fun showAskQuestionDialog() {
        DialogFragmentBuilder(
            R.layout.ask_question_dialog_layout,
            DialogFragmentBuilder.Theme.BOTTOM,
            ({ view, dialogFragment ->
                GlideImageLoader.getInstance().loadThumbnailView(
                    AskQuestionImages.getAskQuestionNotOpenUrl(),
                    R.drawable.bg_video_placeholder,
                    view.findViewById<ImageView>(R.id.iv_not_open),
                    false
                )
                view.setOnClickListener {
                    // 什么都不做，这里只是让点击按钮之间的空白区域不进行分发
                }
                view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                    dialogFragment.dismiss()
                }
                view.findViewById<TextView>(R.id.tv_contact_email).text = getString(
                    R.string.ask_question_contact_us,
                    "support@help.example"
                )
            })
        ).apply {
            setCanceledOnTouchOutside(true)
        }.show(this)
    }

    // 透明白
    private fun showTransparentTop() {
        ViewUtils.gone(bg_top_bar)
        rl_list_content.setBackgroundResource(
            R.drawable.bg_group_post_list
        )
    }

    // 纯白
    private fun showWhiteTop() {
        ViewUtils.show(bg_top_bar)
        rl_list_content.setBackgroundResource(
            R.drawable.bg_group_feed_list
        )
    }

    /**
     * Order matters: the adapter and the load-more listener are attached before the observers
     * start feeding data. The first page is requested last, with the optional top question from
     * the intent.
     */
    override fun initView() {
        initSystemUI()
        initViewStyle()
        initListener()
        initViewModel()
        viewModel.loadGroupFeed(this, lifecycleOwner, false, topQuestionData)
    }

    /**
     * A Throwable from the framework callback is passed to the handler instead of being rethrown.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    /**
     * The duration is reported only after super.onPause returns; if that call throws, the handler
     * runs and nothing is reported.
     */
    override fun onPause() {
        try {
            super.onPause()
            StatisticsReporter.reportDuration(
                "resource_group_feed_list_view_time",
                (System.currentTimeMillis() - resumeTime).toFloat().div(1000).toString()
            )
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun onResume() {
        try {
            super.onResume()


            StatusBarUtils.setImmersiveStatusBar(this)
            // Resetting the start time on each resume makes each pause report only the latest
            // visible span.
            resumeTime = System.currentTimeMillis()
            largeIv.setPadding(0, 0, 0, 0)
            StatisticsReporter.reportShow("resource_group_feed_list_show")
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }
}

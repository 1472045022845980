/*
 * Hosts the resource-group home page: a collapsible top area with hot-topic, question-feed and
 * radar cards above two child fragments, discover and joined, which two title tabs switch between.
 * onCreate builds or recovers the children and restores the selected index. onViewCreated then
 * selects a tab, wires listeners, and registers LiveData observers that fill the cards from the
 * fragment-scoped ResourceGroupHomeViewModel before asking it to load. Each card change ends in
 * checkTopLayoutVisible, which collapses the top area when no card is visible. On resume or
 * reveal, a one-time chain of guide dialogs (topic, feed, group) may run after a delay, skipping
 * cards that are hidden.
 */
package com.cyviren.compass.resource.group.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.palette.graphics.Palette
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.util.TimeUtil
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic
import com.jaldevel.drive.resource.group.base.domain.usecase.ResourceGroupLiveDataHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.invisible
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleOrGone
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.PartBlurTransformation
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.resource.group.ResourceGroupConfig
import com.cyviren.compass.resource.group.ResourceGroupUrls
import com.cyviren.compass.resource.group.hive.HiveLinkBuilder
import com.cyviren.compass.resource.group.post.list.PostFormatUtils
import com.cyviren.compass.resource.group.square.list.ResourceGroupFeedListActivity
import com.cyviren.compass.resource.group.viewmodel.ResourceGroupHomeViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.fragment_resource_group_home.*
import kotlinx.android.synthetic.main.item_feed_question_flipper.view.*
import kotlin.math.max
import kotlin.math.min
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import com.torsavio.kotlin.extension.Bundle
import com.cyviren.compass.business.paths.AppConfig


/**
 * These CDN image URLs are built once, when the file's top-level properties are initialised, from
 * the domain AppConfig returns at that moment.
 */
private val questionFeedImg1Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_1.webp"
private val questionFeedImg2Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_2.webp"
private val questionFeedImg3Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_3.webp"
private val questionFeedImg4Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_4.webp"

private val feedGuideHighlightUrl =
    "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/icon_feed_guide_highlight.webp"

private val groupGuideHighlightUrl =
    "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/icon_group_guide_highlight.png"

private val topicGuideHighlightUrl =
    "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/icon_topic_guide_highlight.webp"

fun getFeedGuideHighlightUrl() = feedGuideHighlightUrl

fun getGroupGuideHighlightUrl() = groupGuideHighlightUrl

fun getTopicGuideHighlightUrl() = topicGuideHighlightUrl

fun getQuestionFeedImg1Url() = questionFeedImg1Url

fun getQuestionFeedImg2Url() = questionFeedImg2Url

fun getQuestionFeedImg3Url() = questionFeedImg3Url

fun getQuestionFeedImg4Url() = questionFeedImg4Url

/**
 * The argument key literal must stay equal to PARAM_TO_INDEX, which toIndex reads back; the index
 * picks the child tab shown on first load.
 */
fun newInstance(index: Int): ResourceGroupHomeFragment {
    val fragment = ResourceGroupHomeFragment()
    val arguments = Bundle {
        // stores index as the "param_to_index" argument
        "param_to_index" - index
    }
    fragment.arguments = arguments
    return fragment
}


private const val PARAM_TO_INDEX = "param_to_index"
private const val KEY_CURRENT_INDEX = "key_current_index"

/**
 * Description: 互助群主页展示
 */
class ResourceGroupHomeFragment : BaseFragment() {

    /**
     * Filled once in onCreate, with the discover fragment at index 0 and the joined fragment at
     * index 1; switchToFragment and onFrameRefresh index into it directly.
     */
    internal val fragmentList: MutableList<BaseFragment> = mutableListOf()

    /** 当前打开的Fragment与在list的index */
    internal var currentIndex: Int = -1

    /** 页面可见开始时间 */
    private var resumeTime = 0L
    private var groupFeatureGuideCount = 0

    /** 获取发现Fragment的index */
    private val discoverIndex: Int by lazy {
        // Lazy, and first read by initFragments while fragmentList is still empty, so indexOfFirst
        // gives -1, max clamps it to 0, and 0 is then cached.
        max(0, fragmentList.indexOfFirst { it is ResourceGroupDiscoverFragment })
    }

    /** 获取已加入Fragment的index */
    private val joinedIndex: Int by lazy {
        // Like discoverIndex, it is read while the list is empty, so -1 is clamped and the value
        // settles at 1.
        max(1, fragmentList.indexOfFirst { it is ResourceGroupJoinedFragment })
    }

    /** 首页缓存Fragment的查找用tag */
    private fun getFragmentTagByIndex(index: Int): String {
        // switchToFragment adds the children under these tags, and initFragments looks them up by
        // these tags after recreation; any index other than the two maps to the discover tag.
        return when (index) {
            discoverIndex -> "ResourceGroupDiscoverFragment"
            joinedIndex -> "ResourceGroupJoinedFragment"
            else -> "ResourceGroupDiscoverFragment"
        }
    }

    /**
     * Scoped to this fragment, so a ResourceGroupDiscoverFragment child added here gets this same
     * instance through its parentFragment. error throws IllegalStateException when the application
     * is not a BaseApplication.
     */
    private val viewModel: ResourceGroupHomeViewModel by lazy {
        val curApplication = activity?.application
        if (curApplication !is BaseApplication) {
            error("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(curApplication)
        )[ResourceGroupHomeViewModel::class.java]
    }

    /** 需要加载首页时默认跳转的index's fragment */
    private val toIndex: Int by lazy {
        // getInt returns 0 when the key is absent, and null arguments also give 0, so discover is
        // the default tab.
        arguments?.getInt(PARAM_TO_INDEX) ?: 0
    }

    /**
     * Registered as a property initialiser because registerForActivityResult must be called before
     * the fragment is created. A RESULT_OK from the topic web page reloads the hot topics; the
     * callback does nothing once there is no context.
     */
    private val topicListActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            val context = context ?: return@registerForActivityResult
            if (it.resultCode == Activity.RESULT_OK) {
                viewModel.loadHotTopics(context, viewLifecycleOwner)
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initGroupListener relies on the currentIndex restored in onCreate. initView must come
        // before initData, because every observer calls checkTopLayoutVisible, which reads the
        // radar card visibility that initView sets.
        initGroupListener()
        initView()
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutView = inflater.inflate(
            R.layout.fragment_resource_group_home, container, false
        )
        mLayoutView = layoutView
        return mLayoutView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The children must exist before the view is built so that initGroupListener can switch to
        // one. A restored currentIndex makes switchToFragment skip the transaction for a child the
        // fragment manager has already put back.
        initFragments()
        currentIndex = savedInstanceState?.getInt(KEY_CURRENT_INDEX) ?: -1
    }

    private fun initData() {
        initHotTopicData()
        initQuestionFeedData()
    }

    override fun onResume() {
        super.onResume()
        // 上报时长
        resumeTime = System.currentTimeMillis()
        if (isVisible) {
            checkShowGuide()
        }
    }

    override fun onPause() {
        super.onPause()
        // Seconds since the last onResume, as a float: a resume 12,500 ms earlier reports "12.5".
        val timeSpent = (System.currentTimeMillis() - resumeTime) / 1000.0F
        StatisticsReporter.reportEvent(
            "resource_group_home_visit_time",
            timeSpent.toString()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT_INDEX, currentIndex)
    }

    private fun initHotTopicData() {
        val context = context ?: return
        // Shows at most the first two topics, in topic1 and topic2, and hides a slot that has no
        // topic; with the topic switch off or an empty list the whole card is hidden.
        viewModel.hotTopics.observe(viewLifecycleOwner) {
            if (ResourceGroupConfig.topicSwitch) {
                if (it.isNullOrEmpty()) {
                    cl_topic_card.gone()
                } else {
                    cl_topic_card.visible()
                    it.getOrNull(0)?.let {
                        initTopicItem(topic1, it, 0)
                    }
                    topic1.visibleOrGone(it.getOrNull(0) != null)
                    it.getOrNull(1)?.let {
                        initTopicItem(topic2, it, 1)
                    }
                    topic2.visibleOrGone(it.getOrNull(1) != null)
                }
            } else {
                cl_topic_card.gone()
            }
            checkTopLayoutVisible()
        }
        // Reads the topic card visibility left by the hotTopics observer, so the more link and its
        // divider show only when the switch is on, the card is visible and more topics exist.
        viewModel.hasMoreHotTopicsLiveData.observe(viewLifecycleOwner) { hasMore ->
            val isShowMore =
                (ResourceGroupConfig.topicSwitch && cl_topic_card.visibility == View.VISIBLE) && hasMore
            tv_more_topic.visibleOrGone(isShowMore)
            topic_line.visibleOrGone(isShowMore)
        }
        if (ResourceGroupConfig.topicSwitch) {
            viewModel.loadHotTopics(context, viewLifecycleOwner)
        }
    }

    private fun initQuestionFeedData() {
        val context = context ?: return
        // Rebuilds the flipper on every emission, removing the old views first so repeated
        // responses do not stack items. Each item's tag holds its list index, which the card click
        // uses to open the question currently in view.
        viewModel.topTwoQuestions.observe(viewLifecycleOwner) { response ->
            viewflipper_question.removeAllViews()
            if (ResourceGroupConfig.questionFeedSwitch && response?.list != null &&
                response.list.isNotEmpty()
            ) {
                tv_resource_num.text =
                    context.getString(
                        R.string.resource_group_feed_post_num,
                        response.resourceTotal
                    )
                for ((index, item) in response.list.withIndex()) {
                    val flipperItem = LayoutInflater.from(context)
                        .inflate(R.layout.item_feed_question_flipper, null)
                    flipperItem.tv_question.text = item.questionTitle
                    flipperItem.tv_answer_resource_count.text =
                        context.getString(
                            R.string.resource_group_feed_replay_resource_num,
                            item.replyNum,
                            item.resourceNum
                        )
                    flipperItem.tag = index
                    viewflipper_question.addView(flipperItem)
                }
                viewflipper_question.startFlipping()
                cl_question_feed_card.visible()
                cl_question_feed_card.setOnClickListener {
                    // A current view with no Int tag falls back to the first question.
                    val index = viewflipper_question.currentView.tag as? Int
                    val jumpItem = response.list[index ?: 0]
                    ResourceGroupFeedListActivity.startWithQuestion(context, jumpItem)
                    StatisticsReporter.reportClick("resource_group_feed_discover_entrance_click")
                }
                StatisticsReporter.reportShow("resource_group_feed_discover_entrance_show")
            } else {
                cl_question_feed_card.gone()
            }
            checkTopLayoutVisible()
        }
        // At most four icon URLs, replacing the default CDN images that initView set; they load
        // only while the feed card is actually on screen.
        viewModel.iconUrlsLiveData.observe(viewLifecycleOwner) {
            if (cl_question_feed_card.isShown) {
                val imageViews = listOf(riv_img_1, riv_img_2, riv_img_3, riv_img_4)
                it?.take(imageViews.size)?.forEachIndexed { index, url ->
                    imageViews.getOrNull(index)?.let { imageView ->
                        Glide.with(imageView).load(url).into(imageView)
                    }
                }
            }
        }

        if (ResourceGroupConfig.questionFeedSwitch) {
            viewModel.loadTopTwoQuestions(context, viewLifecycleOwner)
        }
    }

    private fun initView() {
        val context = context ?: return
        // The bar is fully collapsed when the upward offset equals totalScrollRange (offset -300
        // with range 300, for example), and then the group area loses its rounded top. While
        // discover (index 0) is selected, moving the bar shifts the pager on screen, so the
        // empty-view margin is worked out again on the next frame.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (-verticalOffset == appBarLayout.totalScrollRange) {
                cl_group.setBackgroundColor(Color.WHITE)
            } else {
                cl_group.setBackgroundResource(R.drawable.widget_preview_bg_radius_12_top_white)
            }
            // 发现页在下一帧刷新空视图布局
            if (currentIndex == 0) {
                choreographer.postFrameCallback(onFrameRefresh)
            }
        })

        // The radar card depends only on secondaryEnabled, and it is set before
        // checkTopLayoutVisible reads it.
        fl_radar_card.visibleOrGone(ResourceGroupConfig.secondaryEnabled)
        fl_radar_card.setOnClickListener {
            DriveContext.showRadarActivity(context)
        }

        view?.apply {
            setRemoteViewResource(this, R.id.riv_img_1, questionFeedImg1Url)
            setRemoteViewResource(this, R.id.riv_img_2, questionFeedImg2Url)
            setRemoteViewResource(this, R.id.riv_img_3, questionFeedImg3Url)
            setRemoteViewResource(this, R.id.riv_img_4, questionFeedImg4Url)
        }

        checkTopLayoutVisible()
    }

    /**
     * Loads the URL into the RoundedImageView with that id under root; if no such view exists,
     * nothing is loaded.
     */
    internal fun setRemoteViewResource(root: View, id: Int, remoteUrl: String) {
        root.findViewById<RoundedImageView>(id)?.let { remoteImageView ->
            GlideImageLoader.getInstance().loadImageSimple(remoteUrl, remoteImageView)
        }
    }

    /**
     * 所有框都不显示则整块空白
     */
    private fun checkTopLayoutVisible() {
        // Any visible card keeps the rounded-top background; with none, the top layout is gone and
        // the group area becomes plain white.
        val isTopVisible =
            cl_topic_card.visibility == View.VISIBLE
                    || cl_question_feed_card.visibility == View.VISIBLE
                    || fl_radar_card.visibility == View.VISIBLE
        if (isTopVisible) {
            ll_top_layout.visible()
            cl_group.setBackgroundResource(R.drawable.widget_preview_bg_radius_12_top_white)
        } else {
            ll_top_layout.gone()
            cl_group.setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * 帧回调：刷新发现页的空视图布局
     */
    private val choreographer: Choreographer by lazy { Choreographer.getInstance() }
    /**
     * A Choreographer frame callback fires once per post and reads the child at currentIndex when
     * the frame arrives; only a discover child that has a view is asked to lay out its empty view
     * again.
     */
    private val onFrameRefresh: (Long) -> Unit by lazy {
        { _: Long ->
            val curFragment = fragmentList[currentIndex]
            // The page may have no view by the next frame (not made yet, or the screen already closed).
            if (curFragment is ResourceGroupDiscoverFragment && curFragment.view != null) {
                curFragment.layoutEmptyView()
            }
            choreographer.removeFrameCallback(onFrameRefresh)
        }
    }

    private fun initGroupListener() {
        val context = context ?: return
        // Uses toIndex on first creation and the restored index after recreation.
        switchToFragment(if (currentIndex == -1) toIndex else currentIndex)
        // 发现tab
        tab_discover.setOnClickListener {
            switchToFragment(0)
        }
        tab_joined.setOnClickListener {
            switchToFragment(1)
        }

        tv_more_topic.setOnClickListener {
            topicListActivityLauncher.launch(
                CommonWebViewActivity.getStartIntent(
                    context, ResourceGroupUrls.hiveTopicUrl()
                )
            )
            StatisticsReporter.reportClick("resource_group_topic_more_click")
        }

        // Join-status changes published through the shared holder are applied to both the group
        // data and the recommend data in the ViewModel while this view lifecycle is active.
        ResourceGroupLiveDataHolder.groupUpdateLiveData.observe(viewLifecycleOwner) {
            viewModel.updateJoinStatusInGroups(it.first, it.second)
            viewModel.updateJoinStatusInRecommend(it.first, it.second)
        }
    }

    private fun initTopicItem(itemView: View, topic: GroupTopic, position: Int) {
        val context = context ?: return

        val topicNameTV = itemView.findViewById<TextView>(R.id.topic_name_tv)
        topicNameTV.text = topic.topicName

        val topicFileCountTV = itemView.findViewById<TextView>(R.id.file_count_tv)
        // Caps the number shown: 150 files gives "+99", and a null count gives "+0".
        topicFileCountTV.text = "+" + min(topic.fileCnt ?: 0, 99)

        // 文件红点，更新时间在7天内才显示
        val redPot = itemView.findViewById<ImageView>(R.id.iv_red_pot)
        // 604800000 ms is 7 days. The dot needs an update flag and an update time that TimeUtil
        // does not treat as expired within that window; a null time counts as 0.
        redPot.visibleOrGone(
            topic.hasUpdate() && !TimeUtil.isTimeExpired(topic.updateTime ?: 0L, 604800000L)
        )

        // 文件更新时间
        val updateTimeTv = itemView.findViewById<TextView>(R.id.tv_topic_update_time)
        updateTimeTv.text = PostFormatUtils.formatRelativeTime(topic.updateTime ?: 0L)

        // The red dot is hidden and reported to the server only when the wrap page opens and the
        // dot was showing; a failure shows a toast instead. The click event is reported in both
        // cases.
        itemView.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            val topicShareUrl = HiveLinkBuilder.appendFromHive(
                topic.shareUrl, mapOf("topicId" to "${topic.topicId}")
            )
            val openByWrapPage = DriveContext.shareOpenWrapPage(
                topicShareUrl ?: "", activity, "resource_group_hotTopics"
            )
            if (openByWrapPage == true) {
                StatisticsReporter.reportShow("resource_group_hot_topic_link_show")
                if (redPot.isShown) {
                    redPot.gone()
                    viewModel.reportTopicRedPot(
                        context,
                        viewLifecycleOwner,
                        topic.topicId ?: ""
                    )
                }
            } else {
                ToastUtils.showToast(R.string.mars_something_wrong)
            }
            StatisticsReporter.reportEvent(
                "resource_group_hot_topic_click",
                "$position",
                "${topic.topicId}"
            )
        }
        // Paints a placeholder first, a grey first image and a second image tinted from the brand
        // colour, then replaces it once the bitmap and its palette arrive.
        renderTopicItemView(itemView, null, context.resources.getColor(R.color.color_0797C4))
        // Loads the topic icon as a bitmap with a partial blur, then takes its muted Palette
        // colour (black if there is none) for the second image. Palette.generate runs
        // asynchronously, so rendering happens in its callback.
        val builder: RequestBuilder<Bitmap> =
            Glide.with(context).asBitmap()
        builder.apply(RequestOptions().transform(PartBlurTransformation(0.29761904f)))
        builder.load(topic.topicIconUrl)
        builder.into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                Palette.from(resource).generate { p ->
                    val color = p?.getMutedColor(Color.BLACK) ?: Color.BLACK
                    renderTopicItemView(itemView, resource, color)
                }
            }
        })

        // A show event is reported on every bind, so each hot-topics emission reports again.
        StatisticsReporter.reportEvent(
            "resource_group_hot_topic_show",
            "$position",
            "${topic.topicId}"
        )
    }

    /**
     * Keeps only the hue of the colour and fixes saturation at 0.4 and value at 0.85, so every
     * tint is equally soft. Pure red and black both have hue 0 and both come out near
     * RGB(217,130,130).
     */
    private fun renderTopicItemView(itemView: View, preview: Bitmap?, color: Int) {
        val context = context ?: return
        val first = itemView.findViewById<ImageView>(R.id.icon_img1)
        if (preview != null) {
            first.setImageBitmap(preview)
        } else {
            first.setImageDrawable(ColorDrawable(context.resources.getColor(R.color.color_efefef)))
        }
        val second = itemView.findViewById<ImageView>(R.id.icon_img2)

        val hsvFloats = FloatArray(3)
        Color.colorToHSV(color, hsvFloats)
        hsvFloats[1] = 0.4f
        hsvFloats[2] = 0.85f
        second.setImageDrawable(ColorDrawable(Color.HSVToColor(hsvFloats)))
    }

    /**
     * Fragment的初始化状态
     */
    private fun initFragments() {

        // Recovered children are found by the tags switchToFragment used, so recreation reuses
        // them instead of adding duplicates; otherwise the factories create new ones. The order of
        // the list fixes discover at 0 and joined at 1.
        val fragmentOne =
            childFragmentManager.findFragmentByTag(getFragmentTagByIndex(discoverIndex))
                    as? BaseFragment
                ?: DiscoverFragmentFactory.createDiscoverFragment()

        val fragmentTwo =
            childFragmentManager.findFragmentByTag(getFragmentTagByIndex(joinedIndex))
                    as? BaseFragment
                ?: JoinedFragmentFactory.createJoinedFragment()
        fragmentList.addAll(listOf(fragmentOne, fragmentTwo))
    }

    fun expandChange(expanded: Boolean) {
        // The home drawer is disabled while expanded. bottom_empty_view leaves the layout when
        // expanded but keeps its space, as invisible, when collapsed.
        DriveContext.enableHomeDrawer(this, !expanded)
        if (expanded) {
            bottom_empty_view?.gone()
        } else {
            bottom_empty_view?.invisible()
        }
    }

    /**
     * 切换Fragment
     */
    fun switchToFragment(currentIndex: Int) {
        // 更新标题
        switchTitle(currentIndex)

        // The titles are restyled even for the current index; only the transaction is skipped. The
        // parameter shadows the property, so this.currentIndex holds the old value until the last
        // line.
        if (currentIndex == this.currentIndex) {
            return
        }
        val transaction = childFragmentManager.beginTransaction()
        // -1 means nothing is shown yet. Hiding instead of removing keeps each child's state and
        // view across switches, and a child is added with its tag only the first time.
        if (this.currentIndex != -1) {
            val curFragment = fragmentList[this.currentIndex]
            if (curFragment.isAdded) {
                transaction.hide(curFragment)
            }
        }

        val newFragment = fragmentList[currentIndex]
        if (newFragment.isAdded) {
            transaction.show(newFragment)
        } else {
            transaction.add(R.id.fl_group, newFragment, getFragmentTagByIndex(currentIndex))
        }
        // commit is asynchronous, but currentIndex changes right away, so a quick second call
        // already sees the new index.
        transaction.commit()
        this.currentIndex = currentIndex
    }

    private fun switchTitle(index: Int) {
        // The selected title gets black, bold 18dp text and its underline, and the other gets
        // grey, normal 14dp text; an index matching neither leaves both titles as they are.
        if (index == discoverIndex) {
            tab_discover_underline.visible()
            tab_joined_underline.invisible()
            tab_discover.setTextColor(resources.getColor(R.color.black))
            tab_discover.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            tab_discover.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tab_joined.setTextColor(resources.getColor(R.color.color_737373))
            tab_joined.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tab_joined.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        } else if (index == joinedIndex) {
            tab_discover_underline.invisible()
            tab_joined_underline.visible()
            tab_joined.setTextColor(resources.getColor(R.color.black))
            tab_joined.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            tab_joined.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tab_discover.setTextColor(resources.getColor(R.color.color_737373))
            tab_discover.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tab_discover.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Being revealed after a hide also starts the guide check, as onResume does; isVisible
        // also needs the fragment to be added and its view attached and shown.
        if (!hidden && isVisible) {
            checkShowGuide()
        }
    }

    private fun checkShowGuide() {
        if (!ResourceGroupConfig.guideSwitch) {
            return
        }
        // This persisted flag limits the guide chain to a single run; startShowTopicGuide sets it
        // as soon as the chain begins.
        val isShow = ConfigManager.getInstance().getBoolean("is_group_feature_guide_show", false)
        if (isShow) {
            return
        }
        // The 2000 ms delay can outlive the view, so the guide is skipped once the view is gone.
        tab_discover.postDelayed(
            {
                if (view != null) {
                    startShowTopicGuide()
                }
            },
            2000
        )
    }

    /**
     * The chain runs topic (1), then feed (2), then group (3), skipping a step whose card is not
     * visible; the group guide is the last. Skip in any dialog ends the chain. The flag is written
     * right after the first dialog is requested, so an interrupted chain still counts as shown.
     */
    private fun startShowTopicGuide() {
        if (ResourceGroupConfig.topicSwitch && cl_topic_card.visibility == View.VISIBLE) {
            showGuide(
                R.layout.dialog_group_topic_guide,
                {
                    startShowFeedGuide()
                },
                1
            )
        } else {
            startShowFeedGuide()
        }
        ConfigManager.getInstance().putBoolean("is_group_feature_guide_show", true)
    }

    private fun startShowFeedGuide() {
        if (ResourceGroupConfig.questionFeedSwitch &&
            cl_question_feed_card.visibility == View.VISIBLE
        ) {
            showGuide(
                R.layout.dialog_group_feed_guide,
                {
                    showGuide(R.layout.dialog_group_group_guide, null, 3)
                },
                2
            )
        } else {
            showGuide(R.layout.dialog_group_group_guide, null, 3)
        }
    }

    private fun showGuide(
        layoutId: Int,
        nextClick: View.OnClickListener? = null,
        guideIndex: Int
    ) {
        // The count grows each time a dialog shows. Only the group guide (index 3) is last and
        // shows "done"; earlier guides chain to the next one.
        val lastGuide = guideIndex == 3
        // The builder callback fills the dialog. Next shows the done text on the last guide;
        // otherwise it dismisses the dialog and calls nextClick. The guide image and the tip
        // position depend on guideIndex.
        val dialogFragment = DialogFragmentBuilder(
            layoutId,
            DialogFragmentBuilder.Theme.CENTER
        ) { view, dialog ->
            val tvNext = view.findViewById<TextView>(R.id.tv_next)
            val tvSkip = view.findViewById<TextView>(R.id.tv_skip)
            val tvTip = view.findViewById<View>(R.id.tv_tip)
            tvNext.text = if (lastGuide) {
                tvNext.context.getText(R.string.mars_guide_done)
            } else {
                tvNext.context.getText(R.string.report_next)
            }
            tvNext.setOnClickListener {
                dialog.dismiss()
                if (!lastGuide) {
                    nextClick?.onClick(it)
                }
            }
            tvSkip.setOnClickListener {
                dialog.dismiss()
                StatisticsReporter.reportEventWithValue(
                    "resource_group_feature_guide_skip",
                    "$guideIndex"
                )
            }
            val guideImgUrl = when (guideIndex) {
                1 -> {
                    topicGuideHighlightUrl
                }

                2 -> {
                    feedGuideHighlightUrl
                }

                else -> {
                    groupGuideHighlightUrl
                }
            }

            // The tip goes above the highlighted view: y = top - 2 * 45dp - 8dp, clamped at 0. At
            // 3 px per dp and a top of 900 px, that is 900 - 270 - 24 = 606 px.
            val highlightLocation = IntArray(2)
            when (guideIndex) {
                1 -> {
                    cl_topic_card.getLocationOnScreen(highlightLocation)
                }

                2 -> {
                    cl_question_feed_card.getLocationOnScreen(highlightLocation)
                }

                else -> {
                    tab_discover.getLocationOnScreen(highlightLocation)
                }
            }

            val tabHeight = DensityUtils.dpToPx(45f) * 2
            // 需预留tab高度
            val defaultTopMargin = DensityUtils.dpToPx(8f)
            // 提示放到高亮区域上方
            val y = highlightLocation[1] - tabHeight - defaultTopMargin
            (tvTip?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                topMargin = y.toInt().coerceAtLeast(0)
                tvTip.layoutParams = this
            }
            // The guide image goes into a RoundedImageView with id cl_topic_card in the dialog
            // layout, if the layout has one.
            setRemoteViewResource(view, R.id.cl_topic_card, guideImgUrl)
        }
        dialogFragment.setCanceledOnTouchOutside(false)
        dialogFragment.onShow = {
            groupFeatureGuideCount++
            StatisticsReporter.reportEventWithValue("resource_group_feature_guide_show", "$guideIndex")
        }
        // Without an activity the dialog is built but never shown, so the chain stops here.
        val activity = activity ?: return
        dialogFragment.show2(activity)
    }
}

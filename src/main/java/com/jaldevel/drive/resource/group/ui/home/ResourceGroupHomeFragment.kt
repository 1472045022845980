/*
 * Runs a resource-group home screen that swaps between two child fragments under a tabbed title,
 * above a collapsible top area. The top area holds a hot-topic card, a rotating question-feed card
 * and a radar entry. onCreate builds the child list, and onViewCreated wires the tab clicks and
 * shows the starting child, then lays out the top area and subscribes to the view model's live
 * data. Each data emission fills a card and re-runs checkTopLayoutVisible, so the top area
 * collapses when every card is hidden. currentIndex is the shared state: it drives
 * switchToFragment, survives recreation through the saved bundle, and gates the per-frame
 * empty-view relayout. On resume or unhide, a chain of up to three guide dialogs can run, each
 * anchored to a card or the tab.
 */
package com.jaldevel.drive.resource.group.ui.home

import android.app.Activity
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.palette.graphics.Palette
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.widget.CornerTransformation
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity
import com.jaldevel.drive.e.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.TimeUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.resource.group.GroupSwitches
import com.jaldevel.drive.resource.group.ResourceGroupRouter
import com.jaldevel.drive.resource.group.ResourceGroupUrls
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopic
import com.jaldevel.drive.resource.group.base.domain.usecase.ResourceGroupInfoUseCase
import com.jaldevel.drive.resource.group.post.list.PostTimeFormatter
import com.jaldevel.drive.resource.group.square.list.ResourceGroupFeedListActivity
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView
import com.jaldevel.drive.util.PixelUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlin.math.max
import kotlin.math.min
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ResourceGroupHomeFragment : BaseFragment() {

    /**
     * Child fragments in a fixed order, discover at position 0 and joined at 1, filled once in
     * initFragments and indexed by currentIndex.
     */
    private val fragmentList: MutableList<BaseFragment> = mutableListOf()

    /**
     * First read inside initFragments while fragmentList is still empty, so indexOfFirst returns
     * -1 and max clamps it to 0; the lazy keeps that 0 for the fragment's life.
     */
    private val discoverIndex by lazy {
        max(0, fragmentList.indexOfFirst { it is ResourceGroupDiscoverFragment })
    }

    /**
     * Also first read while the list is empty: -1 is clamped to 1, which matches the position
     * initFragments gives the joined child.
     */
    private val joinedIndex by lazy {
        max(1, fragmentList.indexOfFirst { it is ResourceGroupJoinedFragment })
    }

    /**
     * Scoped to this fragment. Building it throws IllegalStateException when the host application
     * is not a BaseApplication, so the first access must happen while attached to an activity.
     */
    private val viewModel by lazy {
        val app = activity?.application
        if (app !is BaseApplication) {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
        ViewModelProvider(this, ViewModelFactories.viewModelFactoryProvider(app))[ResourceGroupViewModel::class.java]
    }

    /**
     * Tab to open on a fresh start, read from the "param_to_index" argument; 0 when the arguments
     * or the key are absent.
     */
    private val toIndex by lazy {
        arguments?.getInt("param_to_index", 0) ?: 0
    }

    /**
     * -1 means no child has been shown yet; otherwise it is the fragmentList position of the
     * visible child.
     */
    private var currentIndex: Int = -1

    private var groupFeatureGuideCount = 0

    /**
     * Wall-clock millis of the last onResume, read by onPause to compute the stay time.
     */
    private var resumeTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the view is built, because initGroupListener switches to a child from
        // fragmentList straight away.
        initFragments()
        // A restored value lets initGroupListener keep the child the fragment manager already
        // restored; it is -1 on a fresh start.
        currentIndex = savedInstanceState?.getInt("key_current_index") ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_resource_group_home, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initGroupListener runs first so that currentIndex is set before the app bar listener in
        // initView or onFrameRefresh can read it.
        initGroupListener()
        initView()
        initData()
    }

    /**
     * The expanded state turns off the home drawer and removes the title bar; collapsing restores
     * both.
     */
    fun expandChange(expand: Boolean) {
        DriveContext.enableHomeDrawer(this, !expand)
        if (expand) {
            requireView()
                .findViewById<View>(R.id.titlebar)
                ?.let { ViewVisibilityUtils.gone(it) }
        } else {
            requireView()
                .findViewById<View>(R.id.titlebar)
                ?.let { ViewVisibilityUtils.show(it) }
        }
    }

    private fun initGroupListener() {
        val context = context ?: return

        // On a fresh start currentIndex is -1, so toIndex is used. After a restore,
        // switchToFragment only restyles the title, because the index equals currentIndex and the
        // restored children keep their own shown or hidden state.
        switchToFragment(if (currentIndex == -1) toIndex else currentIndex)

        requireView().findViewById<TextView>(R.id.tv_recently_visit).setOnClickListener {
            switchToFragment(0)
        }

        requireView().findViewById<TextView>(R.id.tv_joined_list).setOnClickListener {
            switchToFragment(1)
        }

        requireView().findViewById<TextView>(R.id.tv_more_topic).setOnClickListener {
            // The result comes back in topicListActivityLauncher, which refetches hot topics on
            // RESULT_OK.
            topicListActivityLauncher.launch(CommonWebViewActivity.getStartIntent(context, ResourceGroupUrls.getTopicListUrl()))
            StatisticsLogger.reportClick("resource_group_topic_more_click")
        }

        // Each emission is a pair. The same values go into both the joined-group state and the
        // recommendation state, so a join or leave made elsewhere shows in both.
        ResourceGroupInfoUseCase.getJoinStateChangedLiveData().observe(viewLifecycleOwner) {
            viewModel.updateGroupJoinState(it.first, it.second)
            viewModel.updateRecommendJoinState(it.first, it.second)
        }
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        // isVisible also needs the fragment to be added and not hidden, so a hidden tab does not
        // start the guide; onHiddenChanged covers the later unhide.
        if (isVisible) {
            checkShowGuide()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isVisible) {
            checkShowGuide()
        }
    }

    override fun onPause() {
        super.onPause()

        // Elapsed time since onResume in seconds with a fraction, e.g. 2500 ms gives "2.5".
        val stayTime = ((System.currentTimeMillis() - resumeTime) / 1000f).toString()
        StatisticsLogger.reportEventWithValues("resource_group_home_visit_time", stayTime)
    }

    private fun checkShowGuide() {
        // Stops when the switch is off or the "is_group_feature_guide_show" flag is already set.
        if (!GroupSwitches.isFeatureGuideEnabled()) {
            return
        }
        val appConfig = AppConfig.getInstance()
        if (appConfig.getBoolean("is_group_feature_guide_show", false)) {
            return
        }
        // The 2-second delay lets the data-driven cards settle before their visibility is checked;
        // the view null check drops the callback if the view was destroyed in the meantime.
        requireView().findViewById<TextView>(R.id.tv_recently_visit).postDelayed({
            if (view != null) {
                startShowTopicGuide()
            }
        }, 2000)
    }

    private fun startShowTopicGuide() {
        // The chain starts with the topic guide when that card is visible; otherwise it starts
        // with the feed step.
        if (GroupSwitches.isHotTopicEnabled() &&
            requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card).isVisible
        ) {
            showGuide(R.layout.resource_group_guide_topic, {
                startShowFeedGuide()
            }, 1)
        } else {
            startShowFeedGuide()
        }
        // The flag is written as soon as the first step is requested, so leaving partway through
        // the chain does not bring the guide back.
        AppConfig.getInstance().putBoolean("is_group_feature_guide_show", true)
    }

    private fun startShowFeedGuide() {
        // Shows the feed guide with the resource guide chained to its button, or the resource
        // guide alone when the feed card is hidden. Indices 1, 2 and 3 name the steps for
        // positioning and statistics.
        if (GroupSwitches.isQuestionFeedEnabled() &&
            requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card).isVisible
        ) {
            showGuide(R.layout.resource_group_guide_feed, {
                showGuide(R.layout.resource_group_guide_resource, null, 3)
            }, 2)
        } else {
            showGuide(R.layout.resource_group_guide_resource, null, 3)
        }
    }

    fun setRemoteViewResource(view: View, viewId: Int, url: String) {
        // Loads url into the RoundedImageView with viewId inside view; nothing is loaded when no
        // view with that id is found.
        view.findViewById<RoundedImageView>(viewId)?.let {
            GlideImageLoader.getInstance().displayImage(url, it)
        }
    }

    private fun showGuide(layoutId: Int, clickNext: View.OnClickListener?, index: Int) {
        // groupFeatureGuideCount goes up on every show. Only the group guide (index 3) is labelled
        // complete; earlier guides chain to the next one.
        val isLastGuide = index == 3
        // The callback runs once the dialog's view exists. It sets the button label, wires next
        // and skip, and pushes the mask below the anchor view.
        val dialogFragmentBuilder = DialogFragmentBuilder(
            layoutId,
            DialogFragmentBuilder.Theme.CENTER, { view, dialog ->
                view.findViewById<TextView>(R.id.tv_know).also {
                    it.text = if (isLastGuide) {
                        it.context.getText(R.string.resource_group_guide_complete)
                    } else {
                        it.context.getText(R.string.resource_group_guide_next)
                    }

                    it.setOnClickListener {
                        // Dismisses before chaining, so only one guide dialog is on screen at a
                        // time; the last step only dismisses.
                        dialog.dismiss()
                        if (!isLastGuide) {
                            clickNext?.onClick(it)
                        }
                    }
                }

                view.findViewById<TextView>(R.id.tv_skip).also {
                    // Skip ends the whole chain, because clickNext is never called here, and it
                    // reports which step was skipped.
                    it.setOnClickListener {
                        dialog.dismiss()
                        StatisticsLogger.reportEvent("resource_group_feature_guide_skip", index.toString())
                    }
                }
                // Index 1 is the topic guide, 2 the feed guide and any other value the tab guide;
                // the same mapping picks the anchor view below.
                val url = when (index) {
                    1 -> HomeImageUrls.getTopicGuideImageUrl()
                    2 -> HomeImageUrls.getFeedGuideImageUrl()
                    else -> HomeImageUrls.getTabGuideImageUrl()
                }
                val location = IntArray(2)
                when (index) {
                    1 -> requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card)
                    2 -> requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card)
                    else -> requireView().findViewById<TextView>(R.id.tv_recently_visit)
                }.getLocationOnScreen(location)
                // Places the mask two 45dp rows plus 8dp above the anchor's top on screen. For
                // example, with dp2px(45f)=135 and dp2px(8f)=24, an anchor at y=500 gives
                // 500-270-24=206, while y=200 gives -94, which the next step clamps to 0.
                val offset = location[1] - PixelUtils.dp2px(45f) * 2 - PixelUtils.dp2px(8f)

                // Applies only when the mask's parent uses RelativeLayout params; otherwise the
                // safe cast yields null and the mask keeps its layout position.
                val layoutParams = view.findViewById<View>(R.id.mask)?.layoutParams as? RelativeLayout.LayoutParams
                layoutParams?.also {
                    it.topMargin = max(0, offset.toInt())
                    // The params are reassigned so the new margin triggers a layout pass.
                    view.findViewById<View>(R.id.mask)?.layoutParams = it
                }
                setRemoteViewResource(view, R.id.cl_topic_card, url)
            }
        )

        // Outside taps do not close the dialog, so only the next/complete and skip buttons move
        // the chain along.
        dialogFragmentBuilder.setCanceledOnTouchOutside(false)

        // Counts and reports each dialog that is actually shown, tagged with its step index.
        dialogFragmentBuilder.setOnShowCallback {
            groupFeatureGuideCount++
            StatisticsLogger.reportEvent("resource_group_feature_guide_show", index.toString())
        }

        // No dialog is shown when the fragment has no activity.
        activity?.also {
            dialogFragmentBuilder.showInActivity(it)
        }
    }

    /**
     * Registered as a property initializer, during construction, because the Activity Result API
     * needs registration before the fragment is created. The context check skips results that
     * arrive after detach.
     */
    private val topicListActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val context = context ?: return@registerForActivityResult
        if (it.resultCode == Activity.RESULT_OK) {
            viewModel.fetchHotTopics(context, viewLifecycleOwner)
        }
    }

    fun switchToFragment(index: Int) {
        // Runs before the equality check, so tapping the selected tab still reapplies its style.
        switchTitle(index)

        if (index == currentIndex) {
            return
        }

        childFragmentManager.beginTransaction().apply {
            // Hides the previous child only if it was added; -1 means there is nothing to hide.
            if (currentIndex != -1) {
                val curFragment = fragmentList[currentIndex]
                if (curFragment.isAdded) {
                    this.hide(curFragment)
                }
            }

            val newFragment = fragmentList[index]
            // Showing an added child keeps its state. Otherwise it is added with a tag, so
            // initFragments can find it again after recreation.
            if (newFragment.isAdded) {
                this.show(newFragment)
            } else {
                add(R.id.container_view, newFragment, getFragmentTagByIndex(index))
            }
        }.commit()

        // commit is asynchronous, but currentIndex is updated immediately, so later calls see the
        // new index before the transaction has run.
        currentIndex = index
    }

    private fun switchTitle(index: Int) {
        // The selected tab gets its underline, the selected colour and 18dp bold text; the other
        // tab loses its underline and gets white_37 at 14dp normal. An index matching neither tab
        // leaves the styling unchanged.
        if (index == discoverIndex) {
            requireView().findViewById<View>(R.id.tab_discover_underline).also { ViewVisibilityUtils.show(it) }
            requireView().findViewById<View>(R.id.tab_joined_underline).also { ViewVisibilityUtils.hide(it) }

            requireView().findViewById<TextView>(R.id.tv_recently_visit).setTextColor(
                resources.getColor(R.color.resource_group_tab_selected)
            )
            requireView().findViewById<TextView>(R.id.tv_recently_visit).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            requireView().findViewById<TextView>(R.id.tv_recently_visit).typeface =
                Typeface.defaultFromStyle(Typeface.BOLD)

            requireView().findViewById<TextView>(R.id.tv_joined_list).setTextColor(resources.getColor(R.color.white_37))
            requireView().findViewById<TextView>(R.id.tv_joined_list).setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f
            )
            requireView().findViewById<TextView>(R.id.tv_joined_list).typeface =
                Typeface.defaultFromStyle(Typeface.NORMAL)
        } else if (index == joinedIndex) {
            requireView().findViewById<View>(R.id.tab_discover_underline).also { ViewVisibilityUtils.hide(it) }
            requireView().findViewById<View>(R.id.tab_joined_underline).also { ViewVisibilityUtils.show(it) }

            requireView().findViewById<TextView>(R.id.tv_joined_list).setTextColor(
                resources.getColor(R.color.resource_group_tab_selected)
            )
            requireView().findViewById<TextView>(R.id.tv_joined_list).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            requireView().findViewById<TextView>(R.id.tv_joined_list).typeface =
                Typeface.defaultFromStyle(Typeface.BOLD)

            requireView().findViewById<TextView>(R.id.tv_recently_visit).setTextColor(resources.getColor(R.color.white_37))
            requireView().findViewById<TextView>(R.id.tv_recently_visit).setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f
            )
            requireView().findViewById<TextView>(R.id.tv_recently_visit).typeface =
                Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate to restore the visible child.
        outState.putInt("key_current_index", currentIndex)
    }

    private fun getFragmentTagByIndex(index: Int): String {
        // Maps a position to the tag used by add and findFragmentByTag; any position other than
        // the two known ones falls back to the discover tag.
        return if (index == discoverIndex)
            "ResourceGroupDiscoverFragment"
        else if (index == joinedIndex)
            "ResourceGroupJoinedFragment"
        else
            "ResourceGroupDiscoverFragment"
    }

    private fun initFragments() {
        // Reuses children the fragment manager restored after recreation, found by tag, and
        // creates new ones otherwise; the non-safe cast throws ClassCastException if a created
        // fragment is not a BaseFragment.
        val discoverFragment = childFragmentManager.findFragmentByTag(getFragmentTagByIndex(discoverIndex))
            as? BaseFragment
            ?: ContentAuthority.createDiscoverFragment() as BaseFragment

        val browserFragment = childFragmentManager.findFragmentByTag(getFragmentTagByIndex(joinedIndex))
            as? BaseFragment
            ?: JoinedFragmentProvider.createJoinedFragment() as BaseFragment

        // Insertion order fixes the positions, discover at 0 and joined at 1, matching
        // discoverIndex and joinedIndex.
        fragmentList.addAll(
            listOf(
                discoverFragment,
                browserFragment
            )
        )
    }

    private fun initView() {
        val context = context ?: return

        // When the app bar is fully collapsed, the negated offset equals the total scroll range
        // and the top bar turns plain white; otherwise the gradient drawable returns. For example,
        // with a range of 300, an offset of -300 gives white and -299 gives the drawable.
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (-verticalOffset == appBarLayout.totalScrollRange) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_top).setBackgroundColor(Color.WHITE)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_top)
                        .setBackgroundResource(R.drawable.resource_group_top_bg)
                }

                // On the discover tab, each offset change queues onFrameRefresh for the next
                // frame, which relays out the discover child's empty view.
                if (currentIndex == 0) {
                    choreographer.postFrameCallback(onFrameRefresh)
                }
            }
        )

        val radarSwitch = GroupSwitches.getRadarSwitch()
        // The radar card is visible only when its switch is on.
        requireView().findViewById<FrameLayout>(R.id.fl_radar_card).also {
            ViewVisibilityUtils.showIf(it, radarSwitch)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_radar_card).setOnClickListener {
            DriveContext.showRadarActivity(context)
        }

        // Static preview images for the question-feed card; getQuestionFeedImages can replace them
        // later.
        view?.also {
            setRemoteViewResource(it, R.id.riv_img_1, HomeImageUrls.getFeedImageUrl1())
            setRemoteViewResource(it, R.id.riv_img_2, HomeImageUrls.getFeedImageUrl2())
            setRemoteViewResource(it, R.id.riv_img_3, HomeImageUrls.getFeedImageUrl3())
            setRemoteViewResource(it, R.id.riv_img_4, HomeImageUrls.getFeedImageUrl4())
        }

        // Sets the top area's initial visibility before any data arrives.
        checkTopLayoutVisible()
    }

    private fun checkTopLayoutVisible() {
        // While at least one card is visible, the top area shows with the gradient; otherwise it
        // is gone and the bar turns white.
        if (requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card).isVisible ||
            requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card).isVisible ||
            requireView().findViewById<FrameLayout>(R.id.fl_radar_card).isVisible
        ) {
            requireView().findViewById<LinearLayout>(R.id.ll_top_layout).also { ViewVisibilityUtils.show(it) }
            requireView().findViewById<ConstraintLayout>(R.id.cl_top).setBackgroundResource(R.drawable.resource_group_top_bg)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_top_layout)
                .also { ViewVisibilityUtils.gone(it) }
            requireView().findViewById<ConstraintLayout>(R.id.cl_top)
                .setBackgroundColor(Color.WHITE)
        }

    }

    private fun initData() {
        initHotTopicData()
        initQuestionFeedData()
    }

    private fun initHotTopicData() {
        val context = context ?: return
        // Each emission redraws the card: shown with up to two topic rows when the switch is on
        // and the list is non-empty, gone otherwise. Three topics show only the first two, and one
        // topic hides the topic2 row.
        viewModel.getHotTopics().observe(viewLifecycleOwner) { gourpTopicList ->
            if (GroupSwitches.isHotTopicEnabled()) {
                if (!gourpTopicList.isNullOrEmpty()) {
                    ViewVisibilityUtils.show(requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card))

                    val firstTopic = gourpTopicList.getOrNull(0)
                    firstTopic?.also {
                        initTopicItem(requireView().findViewById(R.id.topic1), it, 0)
                    }
                    ViewVisibilityUtils.showIf(
                        requireView().findViewById<View>(R.id.topic1),
                        firstTopic != null
                    )

                    val secondTopic = gourpTopicList.getOrNull(1)
                    secondTopic?.also {
                        initTopicItem(requireView().findViewById(R.id.topic2), it, 1)
                    }
                    ViewVisibilityUtils.showIf(
                        requireView().findViewById<View>(R.id.topic2),
                        secondTopic != null
                    )
                } else {
                    ViewVisibilityUtils.gone(requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card))
                }
            } else {
                ViewVisibilityUtils.gone(requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card))
            }
            checkTopLayoutVisible()
        }

        // The more link and its divider share one condition, and a null hasMore counts as false.
        // The card's visibility is read when hasMore arrives, so the result reflects the card
        // state at that moment.
        viewModel.getHotTopicHasMore().observe(viewLifecycleOwner) { hasMore ->
            ViewVisibilityUtils.showIf(
                requireView().findViewById<TextView>(R.id.tv_more_topic),
                GroupSwitches.isHotTopicEnabled() &&
                    requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card).isVisible && hasMore == true
            )
            ViewVisibilityUtils.showIf(
                requireView().findViewById<View>(R.id.topic_line),
                GroupSwitches.isHotTopicEnabled() &&
                    requireView().findViewById<ConstraintLayout>(R.id.cl_topic_card).isVisible && hasMore == true
            )
        }

        // Fetches only when the switch is on; otherwise the card stays as the observer leaves it.
        if (GroupSwitches.isHotTopicEnabled()) {
            viewModel.fetchHotTopics(context, viewLifecycleOwner)
        }
    }

    val choreographer by lazy {
        // Choreographer of the calling thread; the first access comes from the app bar listener.
        Choreographer.getInstance()
    }

    private fun initTopicItem(itemView: View, topic: GroupTopic, position: Int) {
        val context = context ?: return

        itemView.findViewById<TextView>(R.id.topic_name).also {
            it.text = topic.topicName
        }
        itemView.findViewById<TextView>(R.id.file_count).also {
            // Caps the count at 99, e.g. 150 shows "+99" and a null count shows "+0".
            it.text = "+${min(topic.fileCnt ?: 0, 99)}"
        }
        itemView.findViewById<ImageView>(R.id.iv_topic_updated).also { updateIcon ->
            // the update mark is shown only for updates within one week
            ViewVisibilityUtils.showIf(
                updateIcon,
                topic.hasUpdate() && !TimeUtils.isExpired(topic.updateTime ?: 0L, 604800000L)
            )
        }
        itemView.findViewById<TextView>(R.id.tv_last_update_time).also {
            it.text = PostTimeFormatter.formatTime(topic.updateTime ?: 0L)
        }

        // Opens the topic's share link through the wrap page. On success it reports a show and
        // clears the update badge once; on failure it shows a toast. The click event is reported
        // either way, with the row position and topic id.
        itemView.setOnClickListener btnClick@{
            val activity = activity ?: return@btnClick
            ResourceGroupRouter.ResourceGroupShareHelper.onShareLinkClick(
                topic.shareUrl,
                mapOf("topicId" to topic.topicId.toString())
            ).also {
                if (DriveContext.shareOpenWrapPage(topic.shareUrl ?: "", activity, "resource_group_hotTopics") == true) {
                    StatisticsLogger.reportShow("resource_group_hot_topic_link_show")

                    // isShown also needs every ancestor to be visible; the badge is removed before
                    // marking the topic read, so later clicks skip the mark-read call.
                    if (itemView.findViewById<ImageView>(R.id.iv_topic_updated).isShown) {
                        ViewVisibilityUtils.gone(itemView.findViewById<ImageView>(R.id.iv_topic_updated))
                        viewModel.markTopicRead(context, viewLifecycleOwner, topic.topicId ?: "")
                    }
                } else {
                    ToastUtils.showToast(R.string.resource_group_wrap_page_error)
                }
            }

            StatisticsLogger.reportEventWithValues(
                "resource_group_hot_topic_click",
                position.toString(),
                topic.topicId.toString()
            )
        }

        // Placeholder icon and default colour come first, so the row looks filled until the icon
        // arrives.
        renderTopicItemView(itemView, null, context.resources.getColor(R.color.resource_group_default_topic_color))

        // The icon is loaded as a bitmap with rounded corners. Palette then extracts colours
        // asynchronously and recolours the row with the muted swatch, falling back to black.
        Glide.with(context).asBitmap().apply(
            RequestOptions().transform(
                CornerTransformation(0.29761904f)
            )
        ).load(topic.topicIconUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                Palette.from(resource).generate { palette ->
                    renderTopicItemView(
                        itemView,
                        resource,
                        palette?.getMutedColor(Color.BLACK) ?: Color.BLACK
                    )
                }
            }
        })

        // Reported each time a row is bound, which happens on every hot-topic emission.
        StatisticsLogger.reportEventWithValues(
            "resource_group_hot_topic_show",
            position.toString(),
            topic.topicId.toString()
        )
    }

    private fun renderTopicItemView(itemView: View, icon: Bitmap?, color: Int) {
        val context = context ?: return

        if (icon != null) {
            itemView.findViewById<ImageView>(R.id.topic_icon).setImageBitmap(icon)
        } else {
            itemView.findViewById<ImageView>(R.id.topic_icon).setImageDrawable(
                ColorDrawable(context.resources.getColor(R.color.resource_group_default_topic_icon))
            )
        }

        // Keeps only the hue of color and fixes saturation at 0.4 and value at 0.85. For example,
        // pure red (0,1,1) becomes (0,0.4,0.85); black has hue 0, so it gives the same tint as
        // red.
        val hsvColor = FloatArray(3)
        Color.colorToHSV(color, hsvColor)
        hsvColor[1] = 0.4f
        hsvColor[2] = 0.85f
        itemView.findViewById<ImageView>(R.id.bg_view).setImageDrawable(
            ColorDrawable(Color.HSVToColor(hsvColor))
        )
    }

    private fun initQuestionFeedData() {
        val context = context ?: return
        viewModel.getQuestionFeed().observe(viewLifecycleOwner) { groupFeedList ->
            requireView().findViewById<ViewFlipper>(R.id.questionFeedFlipper).removeAllViews()

            if (GroupSwitches.isQuestionFeedEnabled()) {
                val questionFeedList = groupFeedList?.list
                if (groupFeedList != null && !questionFeedList.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_questions_count).text = context.getString(
                        R.string.resource_group_questions_count,
                        groupFeedList.resourceTotal
                    )

                    // Each row is inflated without a parent and tagged with its list position, so
                    // the click handler can map the flipper's current child back to its item.
                    questionFeedList.forEachIndexed { index, it ->
                        val itemView = LayoutInflater.from(context).inflate(R.layout.resource_group_home_feed_item, null)

                        itemView.findViewById<TextView>(R.id.question_name).text = it.questionTitle
                        itemView.findViewById<TextView>(R.id.resource_question_reply_and_size_count).text =
                            context.getString(R.string.resource_group_datas, it.replyNum, it.resourceNum)

                        itemView.tag = index
                        requireView().findViewById<ViewFlipper>(R.id.questionFeedFlipper).addView(itemView)
                    }

                    // Starts automatic rotation through the added rows.
                    requireView().findViewById<ViewFlipper>(R.id.questionFeedFlipper).startFlipping()

                    ViewVisibilityUtils.show(requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card))
                    requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card).setOnClickListener {
                        // Looks up the row currently on screen by its tag; an untagged view falls
                        // back to row 0.
                        val index =
                            requireView().findViewById<ViewFlipper>(R.id.questionFeedFlipper).currentView.tag as? Int
                                ?: 0
                        val currentItem = groupFeedList.list[index]
                        ResourceGroupFeedListActivity.start(context, currentItem)
                        StatisticsLogger.reportClick("resource_group_feed_discover_entrance_click")
                    }

                    StatisticsLogger.reportShow("resource_group_feed_discover_entrance_show")
                } else {
                    ViewVisibilityUtils.gone(requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card))
                }
            } else {
                ViewVisibilityUtils.gone(requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card))
            }
            checkTopLayoutVisible()
        }

        viewModel.getQuestionFeedImages().observe(viewLifecycleOwner) { questionFeedTopicList ->
            if (requireView().findViewById<ConstraintLayout>(R.id.cl_question_feed_card).isShown) {
                val icons = listOf(
                    requireView().findViewById<RoundedImageView>(R.id.riv_img_1),
                    requireView().findViewById<RoundedImageView>(R.id.riv_img_2),
                    requireView().findViewById<RoundedImageView>(R.id.riv_img_3),
                    requireView().findViewById<RoundedImageView>(R.id.riv_img_4)
                )

                questionFeedTopicList?.take(icons.size)?.forEachIndexed { index, url ->
                    icons.getOrNull(index)?.let { target ->
                        Glide.with(target).load(url).into(target)
                    }
                }
            }
        }

        if (GroupSwitches.isQuestionFeedEnabled()) {
            // Fetches only when the switch is on; results arrive through the observer above.
            viewModel.fetchQuestionFeed(context, viewLifecycleOwner)
        }
    }

    /**
     * Lazy so the lambda can refer to itself. It removes itself after running, and it reads
     * fragmentList[currentIndex], so currentIndex must already point at a child.
     */
    private val onFrameRefresh: (Long) -> Unit by lazy {
        { _: Long ->
            (fragmentList[currentIndex] as? ResourceGroupDiscoverFragment)?.layoutEmptyView()

            choreographer.removeFrameCallback(onFrameRefresh)
        }
    }
}

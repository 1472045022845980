/*
 * Shows radar result cards in a three-column grid, flips face-down cards with an animation, opens
 * a detail dialog for a card and asks for confirmation before the page is left. Card lists arrive
 * from the activity-scoped RadarViewModel's LiveData and go into RadarCardAdapter. A back-card
 * click checks the remaining chances minus pendingFlipCount and runs a 500 ms animation. When that
 * animation ends, the fragment opens the dialog, records one used chance in AppConfig, marks the
 * card front, updates the view model and asks it to save the card. Closing a dialog that came from
 * a flip plays a restore animation that reports back to the view model.
 */
package com.jaldevel.drive.radar.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.radar.adapter.RadarCardAdapter
import com.jaldevel.drive.radar.domain.RadarCardResponse
import com.jaldevel.drive.radar.viewmodel.RadarViewModel
import com.jaldevel.drive.statistics.reportClickEvent
import com.jaldevel.drive.statistics.reportEventWithParams
import com.jaldevel.drive.statistics.reportViewEvent
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import kotlin.math.min
import kotlin.math.roundToInt

class RadarResultFragment : BaseFragment() {
    companion object {
        const val TAG = "RadarResultFragment"
    }

    /**
     * The first read happens in initCards after the grid layout manager is set, so the size
     * calculation sees that grid's span count. Because it calls requireView, it must not be read
     * before the view exists. The first lambda handles face-down cards; the second handles face-up
     * cards and passes no card view, so no restore animation follows.
     */
    private val adapter by lazy {
        RadarCardAdapter(
            caculateCardWidthAndHeight(),
            { cardView: View, pos: Int, card: RadarCardResponse ->
                onBackCardClick(cardView, pos, card)
            },
            { pos: Int, card: RadarCardResponse ->
                onCardDetailDialogShow(pos, card, null)
                reportEventWithParams(
                    "radar_result_page_card_front_click",
                    card.shareInfo.link,
                    card.resourceInfo.adult.toString()
                )
            }
        )
    }

    /**
     * Holds only the most recently created dialog, which receives the forwarded onResume and
     * onActivityResult calls.
     */
    private var detailDialog: DetailDialog? = null

    // Flips that have started but not yet recorded their used chance.
    private var pendingFlipCount = 0L

    /**
     * Shared through the activity's ViewModelProvider, so other fragments of the same activity see
     * the same cards and chances. If there is no activity on first access, the lazy value stays
     * null for this fragment's lifetime.
     */
    private val radarViewModel: RadarViewModel? by lazy {
        activity?.let {
            val curApplication = it.application
            if (curApplication is BaseApplication) {
                ViewModelProvider(
                    it,
                    ViewModelFactories.getInstance(curApplication)
                ).get(RadarViewModel::class.java)
            } else {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_radar_result, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached in initView before initData starts observing, so the first card
        // list always finds the adapter in place.
        initView()
        initData()
    }

    private fun initView() {
        initCards()
        updateCardRemainChanceHint()
        reportViewEvent("radar_result_page_show")
    }

    private fun updateCardRemainChanceHint() {
        // Falls back to 6 when there is no view model. At zero or below, the hint is hidden and
        // the decompose button gets the not-enough text with its drawables removed; nothing here
        // shows the hint again.
        val remainChance = radarViewModel?.getRemainChance() ?: 6L
        if (remainChance > 0) {
            requireView().findViewById<TextView>(R.id.tv_count_hint).text =
                resources.getString(
                    R.string.radar_decompose_chance_left,
                    remainChance.toString()
            )
        } else {
            requireView().findViewById<TextView>(R.id.tv_count_hint).gone()
            requireView().findViewById<TextView>(R.id.radar_decompose_card)
                .text = resources.getString(R.string.radar_decompose_card_chance_not_enough)

            requireView().findViewById<TextView>(R.id.radar_decompose_card)
                .setCompoundDrawables(null, null, null, null)
        }
    }

    private fun initCards() {
        requireView().findViewById<RecyclerView>(R.id.radar_cards).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.radar_cards)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Gives side columns a gap only toward the inside and the middle column a gap
                    // on both sides, plus a bottom gap on every item. For example, at density 2
                    // the gaps are 12 px horizontal and 28 px vertical, so neighbouring columns
                    // end up 24 px apart.
                    val lp = view.layoutParams as GridLayoutManager.LayoutParams
                    val spanIndex = lp.spanIndex

                    val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 3
                    val itemOffsetH = context?.let {
                        (6f * it.resources.displayMetrics.density).roundToInt()
                    } ?: 0
                    val itemOffsetV = context?.let {
                        (14f * it.resources.displayMetrics.density).roundToInt()
                    } ?: 0
                    when {
                        spanIndex == 0 -> outRect.set(0, 0, itemOffsetH, itemOffsetV)
                        spanIndex >= spanCount - 1 -> outRect.set(itemOffsetH, 0, 0, itemOffsetV)
                        else -> outRect.set(itemOffsetH, 0, itemOffsetH, itemOffsetV)
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.radar_cards).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        detailDialog?.onResume()
    }

    private fun caculateCardWidthAndHeight(): Pair<Int, Int>? {
        // Returns null when the fragment has no context, and the adapter then receives a null
        // size.
        val itemOffset = context ?: return null

        val spanCount = (requireView().findViewById<RecyclerView>(R.id.radar_cards)
            .layoutManager as? GridLayoutManager)?.spanCount ?: 3
        // Example: a 1080 px screen at density 3 with 3 spans gives a total offset of (2*12+36)*3
        // = 180, a raw width of (1080-180)/3 = 300 and a cap of 315. The width is 300 and the
        // height is 300/0.5898876404494382 truncated to 508.
        val totalHOffset = ((spanCount - 1) * 12f + 36f) * itemOffset.resources.displayMetrics.density
        val rawItemW = ((DeviceInfoUtils.getScreenWidth() - totalHOffset.roundToInt()) / spanCount)
        val cardWMax = (105f * itemOffset.resources.displayMetrics.density).roundToInt()
        val cardWidth = min(rawItemW, cardWMax)

        return Pair(cardWidth, (cardWidth / 0.5898876404494382).toInt())
    }

    private fun initData() {
        // Tied to viewLifecycleOwner, so it stops when the view is destroyed. Null or empty lists
        // are ignored, which leaves the adapter showing its previous cards.
        radarViewModel?.getRadarCardLiveData()?.observe(viewLifecycleOwner) {
            DebugLog.d(TAG, "radarCardLiveData size = ${it?.size}")
            if (it.isNullOrEmpty()) {
                return@observe
            }
            adapter.setData(it)
        }
    }

    private fun onCardDetailDialogShow(pos: Int, card: RadarCardResponse, cardView: View?) {
        val activity = activity ?: return
        // The callback only animates when cardView is non-null, which is the case only for calls
        // made after a flip. It scales the card from 1.5 back to 1 and turns it from 90 to 0
        // degrees while moving it one hundredth of the reversed offset. Then it tells the view
        // model through onCardRestoreAnimEnd.
        detailDialog = DetailDialog(activity, pos, card) {
            cardView?.let {
                // 还原动画
                val transStart = getTransStartByPos(pos, cardView)
                val anim11 = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_X, 0f, -transStart.first / 100f)
                val anim12 = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, 0f, -transStart.second / 100f)
                val anim13 = ObjectAnimator.ofFloat(cardView, View.ROTATION_Y, 90f, 0f)
                val anim14 = ObjectAnimator.ofFloat(cardView, View.SCALE_X, 1.5f, 1f)
                val anim15 = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, 1.5f, 1f)
                val animSet2 = AnimatorSet()
                animSet2.playTogether(anim11, anim12, anim13, anim14, anim15)
                animSet2.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        radarViewModel?.onCardRestoreAnimEnd()
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animSet2.duration = 500
                animSet2.start()
            }
        }
        detailDialog?.show(activity)
    }

    /**
     * 卡片点击效果：背面卡片点击翻转和保存
     * @param cardView 当前点击的卡片View
     * @param pos 卡片在卡片列表中的资源下标
     * @param card 背面卡片对应资源
     */
    private fun onBackCardClick(cardView: View, pos: Int, card: RadarCardResponse) {
        // The used chance is stored only when the animation ends, so flips still running are
        // subtracted here. Example: with 2 chances and one flip in progress, 2-1 = 1 allows
        // another flip, but a third tap gives 2-2 = 0 and shows the toast.
        if ((radarViewModel?.getRemainChance() ?: 6L) - pendingFlipCount <= 0) {
            ToastUtils.showToast(R.string.radar_decompose_card_chance_not_enough)
            return
        }
        pendingFlipCount++

        // 卡片点击动画
        val originElevation = cardView.elevation
        // The raised elevation draws the moving card above its neighbours; the original value is
        // put back when the animation ends.
        cardView.elevation = originElevation + 3
        // Moves the card toward the grid centre while it turns edge-on.
        val transStart = getTransStartByPos(pos, cardView)
        val anim1 = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_X, 0f, transStart.first)
        val anim2 = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, 0f, transStart.second)
        val anim3 = ObjectAnimator.ofFloat(cardView, View.ROTATION_Y, 0f, 90f)
        // The card grows from its normal size to 1.5x while it turns edge-on at 90 degrees.
        val anim4 = ObjectAnimator.ofFloat(cardView, View.SCALE_X, 1f, 1.5f)
        val anim5 = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, 1f, 1.5f)
        val animSet = AnimatorSet()
        animSet.playTogether(anim1, anim2, anim3, anim4, anim5)
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Matches the increment made before the animation started. The counter is lowered
                // in the same callback that raises the stored used count, so the chance check does
                // not count this flip twice.
                pendingFlipCount--
                onCardDetailDialogShow(pos, card, cardView)
                // 点击事件累计加1
                val curRadarCardClickChance = AppConfig.getInstance()
                    .getLong("radar_card_click_used_chance", 0L) + 1
                // Reads the stored counter with 0 as the default, adds one and writes it back,
                // then refreshes the hint from the view model.
                AppConfig.getInstance().putLong(
                    "radar_card_click_used_chance",
                    curRadarCardClickChance
                )
                updateCardRemainChanceHint()

                // 翻转背面卡片
                cardView.elevation = originElevation
                // The card is marked front and pushed to the view model before the save request,
                // so the list shows it face-up whatever the save result is.
                card.setFront(true)
                radarViewModel?.updateCard(pos, card)

                // 发送卡片保存请求
                radarViewModel?.saveCard(context, card.shareInfo.shareId, card.shareInfo.uk)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

        })
        animSet.duration = 500
        animSet.start()
        // Reported as soon as the card is clicked, before the animation finishes.
        reportEventWithParams(
            "radar_result_page_card_back_click",
            card.shareInfo.link,
            card.resourceInfo.adult.toString()
        )
    }

    private fun getTransStartByPos(pos: Int, cardView: View): Pair<Float, Float> {
        // Assumes three columns, as in the grid. Example: pos 5 gives row 1, column 2, so the
        // result is (-width, 0), and pos 0 gives (width, height). A column of 1 or a row other
        // than 0 or 2 gives 0 on that axis.
        val row = (pos) / 3
        val column = (pos) % 3
        val transX = when (column) {
            0 -> cardView.width.toFloat()
            2 -> -cardView.width.toFloat()
            else -> 0f
        }
        val transY = when (row) {
            0 -> cardView.height.toFloat()
            2 -> -cardView.height.toFloat()
            else -> 0f
        }
        return Pair(transX, transY)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the current detail dialog, if there is one.
        detailDialog?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 页面返回确认提示：
     * 情形1: 剩余机会大于0，提示本次分解完卡片是否离开
     * 情形2: 剩余机会等于0，如有已经分解结果未被保存成网盘文件，弹窗提示后离开
     */
    override fun onBackKeyPressed(): Boolean {
        // Returns true at once when there is no activity.
        val activity = activity ?: return true

        val lastBackTime = AppConfig.getInstance().getLong("radar_result_page_last_back_time", 0L)
        // The current time is stored before the previous value is checked, so a confirmation can
        // appear only on the first back press of a day. A second press later that same day goes
        // straight to the base handling.
        AppConfig.getInstance().putLong("radar_result_page_last_back_time", System.currentTimeMillis())
        if (TimeUtils.isToday(lastBackTime)) {
            return super.onBackKeyPressed()
        }

        val remainChance = radarViewModel?.getRemainChance() ?: 6L
        // With chances left, the dialog shows the count. With none left, a dialog appears only if
        // some card is face-up but not saved; otherwise the base handling decides.
        val needShowDialog = if (remainChance > 0) {
            showConfirmDialog(
                content = activity.getString(R.string.radar_result_exit_remain_chance_confirm_title, remainChance),
                tipMsgResId = R.string.radar_result_exit_tip_remain_chance_tip,
                showEvent = "radar_result_page_remain_chance_exit_confirm_dialog_show",
                continueEvent = "radar_result_page_remain_chance_exit_confirm_dialog_continue_click"
            )
            true
        } else {
            // A missing view model or card list counts as having no unsaved cards.
            val cardUnSaved = radarViewModel
                ?.getRadarCardLiveData()?.value
                ?.any { it.isFront() && !it.isSaved() } ?: false
            if (cardUnSaved) {
                showConfirmDialog(
                    content = activity.getString(R.string.radar_card_battle_exit_unsaved_resource_confirm_title),
                    tipMsgResId = R.string.radar_card_battle_exit_confirm,
                    showEvent = "radar_result_page_not_saved_exit_confirm_dialog_show",
                    continueEvent = "radar_result_page_not_saved_exit_confirm_dialog_continue_save_click"
                )
                true
            } else {
                super.onBackKeyPressed()
            }
        }
        return needShowDialog
    }

    private fun showConfirmDialog(
        content: String,
        tipMsgResId: Int,
        showEvent: String,
        continueEvent: String
    ) {
        val activity = activity ?: return

        // Continue only closes the dialog and reports the click, leaving the user on the page.
        fun onContinueClick(
            dialogFragment: DialogFragmentBuilder.CustomDialogFragment,
            continueEvent: String,
            view: View
        ) {
            dialogFragment.dismissAllowingStateLoss()
            reportClickEvent(continueEvent)
        }

        fun onExitClick(
            dialogFragment: DialogFragmentBuilder.CustomDialogFragment,
            curFragment: RadarResultFragment,
            view: View
        ) {
            dialogFragment.dismissAllowingStateLoss()
            // Exit closes the dialog and pops the parent back stack, leaving the page without
            // going through onBackKeyPressed again.
            curFragment.parentFragmentManager.popBackStack()
        }

        // The positive button text comes from tipMsgResId, and the negative button is made visible
        // explicitly.
        val builder = DialogFragmentBuilder(
            R.layout.layout_radar_card_battle_exit_dialog, DialogFragmentBuilder.Theme.CENTER
        ) { view: View, dialogFragment ->
            view.findViewById<TextView>(R.id.dialog_title).text = content
            // 继续按钮
            view.findViewById<TextView>(R.id.btnPositive).apply {
                text = activity.getString(tipMsgResId)
                setOnClickListener {
                    onContinueClick(dialogFragment, continueEvent, it)
                }
            }
            // 离开按钮
            view.findViewById<TextView>(R.id.btnNegative).apply {
                visible()
                setOnClickListener {
                    onExitClick(dialogFragment, this@RadarResultFragment, it)
                }
            }
        }.apply {
            // Taps outside do not close the dialog, so the user has to pick one of the two
            // buttons.
            setCanceledOnTouchOutside(false)
        }
        builder.showInActivity(activity)
        // The view event is reported after the show request for the dialog is made.
        reportViewEvent(showEvent)
    }
}

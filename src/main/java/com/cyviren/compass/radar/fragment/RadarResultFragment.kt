/*
 * Shows a three-column grid of radar result cards and lets the user flip them over, each flip
 * using one chance. Cards come from the results LiveData of the activity-scoped RadarViewModel and
 * go into RadarCardAdapter. Tapping a back card plays a 500 ms grow-and-turn animation. When it
 * ends, the detail dialog opens, the used-chance counter in ConfigManager3 goes up by one, and the
 * card is marked front-up in the view model. The callback handed to the dialog plays the reverse
 * animation and then reloads cached results. The back key can ask for confirmation while chances
 * remain or flipped cards are unsaved.
 */
package com.cyviren.compass.radar.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.radar.adapter.RadarCardAdapter
import com.cyviren.compass.radar.domain.RadarCardResponse
import com.cyviren.compass.radar.viewmodel.RadarViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.dialog_two_button.view.*
import kotlinx.android.synthetic.main.fragment_radar_result.*
import kotlin.math.roundToInt

class RadarResultFragment : BaseFragment() {

    /**
     * Holds the most recent detail dialog so that onActivityResult and onResume can forward to it;
     * each new dialog replaces the previous reference.
     */
    private var detailDialog: RadarCardDetailDialog? = null

    // Flips that have started but not yet recorded their used chance.
    private var pendingFlipCount = 0L

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mLayoutView = inflater.inflate(R.layout.fragment_radar_result, container, false)

        return mLayoutView
    }

    /**
     * Lazy, so the card size is computed on first access. That happens in initCards after rv_cards
     * exists and has its GridLayoutManager. The two lambdas handle taps on back and front cards; a
     * front tap opens the dialog without a view, so no reverse animation follows.
     */
    private val adapter: RadarCardAdapter by lazy {
        RadarCardAdapter(
            caculateCardWidthAndHeight(),
            { view, position, cardInfo ->
                onBackCardClick(view, position, cardInfo)
            }, { position, cardInfo ->
                onCardDetailDialogShow(position, cardInfo, null)
                StatisticsReporter.reportEvent(
                    "radar_result_page_card_front_click",
                    cardInfo.shareInfo.link,
                    cardInfo.resourceInfo.adult.toString()
                )
            })
    }

    /**
     * Evaluated once. If it is first read while the fragment has no activity, it stays null for
     * the fragment's lifetime, and callers then fall back to defaults such as 6 chances. Being
     * scoped to the activity, the same RadarViewModel instance is shared with anything else in
     * that activity that asks for it.
     */
    internal val radarViewModel: RadarViewModel? by lazy {
        // ViewModel 绑定到 Activity
        val activity = this@RadarResultFragment.activity
        activity?.run {
            val application = application
            if (application is BaseApplication) {
                ViewModelProvider(
                    this,
                    AppViewModelFactory.getInstance(application)
                ).get(RadarViewModel::class.java)
            } else {
                // Any Application that is not a BaseApplication is treated as a setup error rather
                // than yielding null.
                throw IllegalStateException("curApplication($application) is not BaseApplication")
            }
        }
    }

    /**
     * returns Pair(width, height)
     * 返回卡片的具体宽高
     * 具体来说是RecyclerView中卡片View所在位置的宽高
     */
    private fun caculateCardWidthAndHeight(): Pair<Int, Int>? {
        // Without a context no size can be derived; null is passed to the adapter instead.
        val ctx = this@RadarResultFragment.context ?: return null
        val layoutManager = rv_cards.layoutManager
        val columnCount = if (layoutManager is GridLayoutManager) {
            layoutManager.spanCount
        } else 3
        // Subtracts 12dp per gap between columns plus 36dp of outer margin. Example: screen
        // 1080px, density 3, 3 columns gives (2*12+36)*3 = 180, so 900px remain, and 900 divided
        // by 3 is 300px per column.
        var recyclerViewMaxWidth =
            DeviceInfoUtils.getScreenWidth() - (((columnCount - 1) * 12f + 36f) * ctx.resources.displayMetrics.density).roundToInt()
        recyclerViewMaxWidth = recyclerViewMaxWidth.div(columnCount)
        // Caps the width at 105dp. At density 3 the cap is 315px, so the 300px from the example is
        // kept, and the height becomes (300 / 0.58988…).toInt() = 508.
        val roughMaxWidth =
            recyclerViewMaxWidth.coerceAtMost((ctx.resources.displayMetrics.density * 105f).roundToInt())
        // 按固定宽高比计算高度
        val desiredHeight = (roughMaxWidth / 0.5898876404494382).toInt()
        return Pair(roughMaxWidth, desiredHeight)
    }

    /**
     * 根据item在RecyclerView中的位置 (0,1,2,3,4,5,6……)，返回卡片向中心移动的偏移（x，y）
     */
    internal fun getTransStartByPos(pos: Int, view: View): Pair<Float, Float> {
        // Assumes a fixed three-column layout, matching the GridLayoutManager set in initCards.
        val row = pos / 3
        val column = pos % 3

        // Each card moves one card width and height toward the middle cell. Example: pos 0 gives
        // (width, height), pos 4 gives (0, 0), pos 8 gives (-width, -height), pos 7 gives (0,
        // -height). Rows past 2 (pos 9 and up) get no vertical shift.
        val offsetMax = view.width.toFloat()
        var offsetX = offsetMax
        var offsetY = view.height.toFloat()

        when (column) {
            0 -> {//右移
            }

            2 -> {//左移
                offsetX = -offsetX
            }

            else -> {
                offsetX = 0f
            }
        }

        when (row) {
            0 -> {//下移
            }

            2 -> {//上移
                offsetY = -offsetY
            }

            else -> {
                offsetY = 0f
            }
        }

        return Pair(offsetX, offsetY)
    }

    private fun initCards() {
        rv_cards.layoutManager = GridLayoutManager(context, 3)

        // Each gap between columns is made of 6dp on each neighbouring item, 12dp in total,
        // matching the 12dp per gap subtracted in caculateCardWidthAndHeight. Every item also gets
        // 14dp below it. The outer edges get no extra offset here.
        rv_cards.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // 将列间距拆分到每个item的左右两侧
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                val span = layoutParams.spanIndex
                val layoutManager = parent.layoutManager
                val columnCount = if (layoutManager is GridLayoutManager) {
                    layoutManager.spanCount
                } else 3
                // When the context is gone, both spacings fall back to 0 rather than failing.
                val boundaryInterval = this@RadarResultFragment.context?.run {
                    (resources.displayMetrics.density * 6f).roundToInt()
                } ?: 0
                val verticalInterval = this@RadarResultFragment.context?.run {
                    (resources.displayMetrics.density * 14f).roundToInt()
                } ?: 0
                // The first column only pads its right side, the last column only its left, and
                // middle columns pad both sides.
                if (span == 0) {
                    outRect.set(0, 0, boundaryInterval, verticalInterval)
                } else if (span < columnCount - 1) {
                    outRect.set(boundaryInterval, 0, boundaryInterval, verticalInterval)
                } else {
                    outRect.set(boundaryInterval, 0, 0, verticalInterval)
                }
            }
        })
        rv_cards.adapter = adapter
    }

    private fun initData() {
        radarViewModel?.results?.observe(viewLifecycleOwner, Observer {
            "radarCardLiveData size = ${it?.size}"
            // A null or empty update is ignored, so the adapter keeps showing whatever cards it
            // had before.
            if (!it.isNullOrEmpty()) {
                adapter.setCards(it)
            }
        })
    }

    private fun initView() {
        initCards()
        // Must run after the view exists, because it writes to tv_count_hint and tv_guide.
        updateCardRemainChanceHint()
        StatisticsReporter.reportShow("radar_result_page_show")
    }

    /**
     * 背面卡片点击 翻转到正面
     */
    internal fun onBackCardClick(view: View, pos: Int, cardInfo: RadarCardResponse) {

        // pendingFlipCount is subtracted because the used-chance counter only increases when an
        // animation ends. Example: 1 chance left and one flip still animating gives 1 - 1 = 0, so
        // a second tap is refused with a toast.
        val remainChance = radarViewModel?.getRemainingChances() ?: 6L
        if (remainChance - pendingFlipCount <= 0) {
            ToastUtils.showToast(2132279774)
            return
        }
        pendingFlipCount++

        val originElevation = view.elevation
        // Raised for the duration of the animation so the card, growing to 1.5x, draws above its
        // neighbours; restored in onAnimationEnd.
        view.elevation = 3 + originElevation

        val posShift = getTransStartByPos(pos, view)

        val anim =
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, posShift.first)
        val anim2 =
            ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, posShift.second)
        // The card ends edge-on at 90 degrees, 1.5x size, shifted toward the centre. It stays in
        // that state until the dialog's callback animates it back.
        val anim3 = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0f, 90f)
        val anim4 =
            ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.5f)
        val anim5 =
            ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.5f)

        AnimatorSet().run {
            playTogether(anim, anim2, anim3, anim4, anim5)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Decremented before the used count is stored, and both happen in the same
                    // callback, so the pending flip and the stored count are updated together.
                    pendingFlipCount--

                    onCardDetailDialogShow(pos, cardInfo, view)

                    val usedCount =
                        ConfigManager3.getInstance()
                            .getLong("radar_card_click_used_chance", 0L)
                    ConfigManager3.getInstance()
                        .putLong("radar_card_click_used_chance", usedCount + 1)

                    updateCardRemainChanceHint()

                    view.elevation = originElevation

                    // The flag is set on the shared cardInfo object and also pushed to the view
                    // model, so the next results emission shows the card front-up.
                    cardInfo.isFront = true
                    radarViewModel?.updateCard(pos, cardInfo)
                    radarViewModel?.reportCard(
                        this@RadarResultFragment.context,
                        cardInfo.shareInfo.shareId,
                        cardInfo.shareInfo.uk
                    )
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
            duration = 500
            start()
        }

        StatisticsReporter.reportEvent(
            "radar_result_page_card_back_click",
            cardInfo.shareInfo.link,
            cardInfo.resourceInfo.adult.toString()
        )

    }

    internal fun onCardDetailDialogShow(pos: Int, cardInfo: RadarCardResponse, view: View?) {
        activity?.let {
            // The lambda reverses the flip: rotation goes from 90 back to 0 and scale from 1.5
            // back to 1. It only does this when a view was supplied, which means a back-card flip;
            // front-card taps pass null.
            detailDialog = RadarCardDetailDialog(it, pos, cardInfo, {
                view?.let {
                    val posShift = getTransStartByPos(pos, it)
                    val pos1 =
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -posShift.first / 100)
                    val pos2 =
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -posShift.second / 100)
                    val pos3 = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 90f, 0f)
                    val pos4 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.5f, 1f)
                    val pos5 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.5f, 1f)


                    AnimatorSet().run {
                        playTogether(pos1, pos2, pos3, pos4, pos5)
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Reloading cached results after the reverse animation lets the
                                // adapter redraw the card from view-model state instead of the
                                // animated view.
                                radarViewModel?.loadCachedResults()
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationRepeat(animation: Animator) {

                            }
                        })
                        duration = 500
                        start()
                    }

                }
            })

            detailDialog?.show(it)
        }

    }

    override fun onBackKeyPressed(): Boolean {
        val curActivity = activity ?: return true
        // The timestamp is overwritten before it is compared. So only the first back press on a
        // given day, or the very first press with the default 0, can show a confirm dialog. Later
        // presses that day go straight to the default handling.
        val lastBackTime = ConfigManager3.getInstance().getLong("radar_result_page_last_back_time", 0L)
        ConfigManager3.getInstance()
            .putLong("radar_result_page_last_back_time", System.currentTimeMillis())
        return if (!TimeUtils.isSameDay(lastBackTime)) {
            val remainingChances = radarViewModel?.getRemainingChances() ?: 6L
            when {
                // Unused chances take priority. The unsaved-card check below is reached only when
                // no chances remain.
                remainingChances > 0 -> {

                    showConfirmDialog(
                        curActivity.getString(
                            2132281984,
                            remainingChances
                        ),
                        2132281983,
                        "radar_result_page_remain_chance_exit_confirm_dialog_show",
                        "radar_result_page_remain_chance_exit_confirm_dialog_continue_click"
                    )

                    // Returning true consumes the back press; leaving the page is then left to the
                    // dialog's cancel button.
                    true
                }

                // Matches cards that have been flipped but not saved; a null view model or null
                // results list counts as no match.
                radarViewModel?.results?.value?.any { it.isFront && !it.isSaved } == true -> {

                    showConfirmDialog(
                        curActivity.getString(2132281162),
                        2132281161,
                        "radar_result_page_not_saved_exit_confirm_dialog_show",
                        "radar_result_page_not_saved_exit_confirm_dialog_continue_save_click"
                    )

                    true
                }

                else -> super.onBackKeyPressed()
            }

        } else {
            super.onBackKeyPressed()
        }

    }

    private fun showConfirmDialog(
        title: String,
        buttonText: Int,
        dialogShowStatEvent: String,
        continueBtnClickStatEvent: String
    ) {
        val curActivity = activity ?: return
        DialogFragmentBuilder(
            R.layout.dialog_two_button,
            DialogFragmentBuilder.Theme.CENTER,
            {
                view, dialogFragment ->
                with(view) {
                    tv_title.text = title
                    btn_confirm.text = curActivity.getString(buttonText)
                    // The confirm button only closes the dialog, so the user stays on the page.
                    btn_confirm.setOnClickListener {
                        dialogFragment.dismissAllowingStateLoss()

                        StatisticsReporter.reportClick(continueBtnClickStatEvent)
                    }
                    btn_cancel.visible()
                    btn_cancel.setOnClickListener {
                        dialogFragment.dismissAllowingStateLoss()

                        // The cancel button leaves by popping the back stack of the parent
                        // fragment manager after dismissing.
                        parentFragmentManager.popBackStack()
                    }
                }
            }).run {
            // Stops taps outside the dialog from closing it, so one of the two buttons must be
            // chosen.
            setCanceledOnTouchOutside(false)
            show2(curActivity)
            StatisticsReporter.reportShow(dialogShowStatEvent)
        }
    }

    private fun updateCardRemainChanceHint() {
        val remainingChances = radarViewModel?.getRemainingChances() ?: 6L
        // With chances left, the count is shown. With none, the count is hidden and the guide
        // shows the same message as the refusal toast in onBackCardClick, without its drawables.
        if (remainingChances > 0) {
            tv_count_hint.text =
                resources.getString(2132281989, remainingChances.toString())
        } else {
            tv_count_hint.gone()

            tv_guide.text = resources.getString(2132279774)
            tv_guide.setCompoundDrawables(
                null, null, null,
                null
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the current detail dialog; this does nothing if no dialog has been
        // shown yet.
        detailDialog?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Lets the most recent dialog refresh itself whenever the fragment resumes, even after it
        // was shown earlier.
        detailDialog?.refreshOnResume()
    }

    companion object {
        const val TAG = "RadarResultFragment"
    }
}

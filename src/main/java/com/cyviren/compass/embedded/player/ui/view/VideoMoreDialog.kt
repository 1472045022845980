/*
 * Builds the video player's bottom-sheet dialogs: a "more" menu, a resolution list and a speed
 * picker. Each one is a DialogFragmentBuilder with a layout and a setup lambda that finds views
 * and wires listeners, then is made cancelable on outside touch and shown with show2. The
 * resolution and speed dialogs pick a reward ad by isYoutube and show its entry row only when the
 * ad place needs showing. Tapping the row runs RewardAdHelper.showRewardAd and then rebinds the
 * row. Speed choices travel as RadioGroup child indexes, and the helper functions convert
 * SpeedUpRate to and from indexes, float values, labels and view ids.
 */
package com.cyviren.compass.embedded.player.ui.view

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.reward.IShowAdRewardInteface
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.embedded.player.banner.RewardAdHelper
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.cyviren.compass.embedded.player.ui.view.adapter.VideoResolutionAdapter
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.preview.video.VideoPlayerConstants.VideoPlayResolution

/**
 * Sets the reward row from the ad's current availability. When an ad is available, the clickable
 * layout is hidden and the text reads "see an ad to get". Otherwise the layout is shown with "no
 * ads available". The text view is made visible in both branches.
 */
private fun bindRewardEntry(layout: View, view: TextView, rewardAd: IShowAdRewardInteface) {
    if (rewardAd.isAvailable()) {
        layout.gone()
        view.setText(R.string.see_an_ad_to_get)
        view.visible()
    } else {
        layout.visible()
        view.setText(R.string.no_ads_available)
        view.visible()
    }
}

private fun bindSpeedOptions(
    activity: FragmentActivity,
    group: RadioGroup,
    rewardAd: IShowAdRewardInteface,
    checkedIndex: Int,
    goneViewIndexList: List<Int>,
    dialogF: DialogFragmentBuilder.CustomDialogFragment,
    onItemClick: (Int) -> Boolean,
) {
    // Captured once before the loop so any listener can re-check the original option when a change
    // is refused; if checkedIndex is out of range, getChildAt gives null and the restore does
    // nothing.
    var curBtn: View? = group.getChildAt(checkedIndex)
    group.children.forEachIndexed { index, view ->
        if (goneViewIndexList.contains(index)) {
            // Indexes are positions among all children, so hidden children still count; a hidden
            // option gets no click listener.
            view.gone()
        } else {
            if (checkedIndex == index) {
                (view as? RadioButton)?.isChecked = true
            }

            view.visible()
            view.setOnClickListener {
                // Tapping the option that is already checked does nothing and leaves the dialog
                // open.
                if (index != checkedIndex) {
                    // When the ad place needs showing but no ad is ready, the change is refused: a
                    // toast is shown, the previous button is re-checked and the dialog stays open.
                    if (rewardAd.adPlace.needShow() && !rewardAd.isAvailable()) {
                        ToastUtils.showToast(
                            activity.getString(
                                R.string.can_not_sorting_pure,
                                activity.getString(R.string.speed_play),
                            ),
                        )
                        (curBtn as? RadioButton)?.isChecked = true
                        return@setOnClickListener
                    }
                    // A false result from the caller reverts the radio check, but the dialog is
                    // dismissed in both cases.
                    if (!onItemClick(index)) {
                        (curBtn as? RadioButton)?.isChecked = true
                    }
                    dialogF.dismissAllowingStateLoss()
                }
            }
        }
    }
}

/**
 * Maps a RadioGroup child index to a rate, for example 3 gives ONE_POINT_FIVE; any index outside 0
 * to 4 falls back to NORMAL.
 */
fun speedRateFromIndex(index: Int): VideoPlayerConstants.SpeedUpRate {
    return when (index) {
        0 -> VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE
        1 -> VideoPlayerConstants.SpeedUpRate.NORMAL
        2 -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE
        3 -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE
        4 -> VideoPlayerConstants.SpeedUpRate.DOUBLE
        else -> VideoPlayerConstants.SpeedUpRate.NORMAL
    }
}

/**
 * Exact inverse of speedRateFromIndex for all five rates, so NORMAL gives 1.
 */
fun speedRateToIndex(resolution: VideoPlayerConstants.SpeedUpRate): Int {
    return when (resolution) {
        VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE -> 0
        VideoPlayerConstants.SpeedUpRate.NORMAL -> 1
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE -> 2
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE -> 3
        VideoPlayerConstants.SpeedUpRate.DOUBLE -> 4
    }
}

/**
 * Uses exact float equality, so only the five listed values match; for example, 1.3f yields
 * NORMAL.
 */
fun speedRateFromValue(f: Float): VideoPlayerConstants.SpeedUpRate {
    return when (f) {
        0.75f -> VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE
        1.0f -> VideoPlayerConstants.SpeedUpRate.NORMAL
        1.25f -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE
        1.5f -> VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE
        2.0f -> VideoPlayerConstants.SpeedUpRate.DOUBLE
        else -> VideoPlayerConstants.SpeedUpRate.NORMAL
    }
}

/**
 * Display text for a rate; showVideoMoreDialog writes it into the speed entry after a choice.
 */
fun speedRateLabel(multiplier: VideoPlayerConstants.SpeedUpRate): String {
    return when (multiplier) {
        VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE -> "0.75X"
        VideoPlayerConstants.SpeedUpRate.NORMAL -> "1.0X"
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE -> "1.25X"
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE -> "1.5X"
        VideoPlayerConstants.SpeedUpRate.DOUBLE -> "2.0X"
    }
}

/**
 * Layout view id of each rate's option in the speed layout.
 */
fun speedRateViewId(multiplier: VideoPlayerConstants.SpeedUpRate): Int {
    return when (multiplier) {
        VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE -> R.id.video_sp_zero_sevenfive
        VideoPlayerConstants.SpeedUpRate.NORMAL -> R.id.video_sp_normal
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE -> R.id.video_sp_fast_onetwofive
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE -> R.id.video_sp_fast_onefive
        VideoPlayerConstants.SpeedUpRate.DOUBLE -> R.id.video_sp_fast_double
    }
}

/**
 * Inverse of speedRateValue's source mapping, speedRateFromValue, for every rate: DOUBLE gives
 * 2.0f, which maps back to DOUBLE.
 */
fun VideoPlayerConstants.SpeedUpRate.speedRateValue(): Float {
    return when (this) {
        VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE -> 0.75f
        VideoPlayerConstants.SpeedUpRate.NORMAL -> 1.0f
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE -> 1.25f
        VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE -> 1.5f
        VideoPlayerConstants.SpeedUpRate.DOUBLE -> 2.0f
    }
}

/**
 * Shows the resolution list and returns the builder to the caller. Dismissal is left to
 * onItemClick, which receives dialogF along with the chosen item.
 */
fun showResolutionVerticalDialog(
    activity: FragmentActivity,
    isYoutube: Boolean,
    dataList: List<ResolutionData>,
    onItemClick: (selectResolution: ResolutionData, dialogF: DialogFragmentBuilder.CustomDialogFragment) -> Unit,
): DialogFragmentBuilder {
    val dialog =
        DialogFragmentBuilder(
            R.layout.vertical_video_bottom_bar_resolution,
            DialogFragmentBuilder.Theme.BOTTOM
        )
        { view, dialogF ->
            view.visible()
            dialogF.dialog?.window?.setNavigationBarColor(Color.BLACK)
            // The adapter gets its own mutable copy of dataList, so the caller's list is not
            // touched by it.
            val adapter =
                VideoResolutionAdapter(dataList.toMutableList(), 101) { resolutionData, _ ->
                    onItemClick(resolutionData, dialogF)
                }
            val resolutionRg = view.findViewById<RecyclerView>(R.id.rv_video_vertical_resolution)
            resolutionRg.layoutManager = LinearLayoutManager(activity)
            resolutionRg.adapter = adapter
            val resolutionRewardLayout =
                view.findViewById<LinearLayout>(R.id.ll_resolution_reward_entry)
            val resolutionRewardView = view.findViewById<TextView>(R.id.tv_resolution_reward_entry)
            // Picks the resolution reward ad that matches the video source.
            val rewardAd: IShowAdRewardInteface = if (isYoutube) {
                AdManager.youtubeVideoResolutionRewardAd
            } else {
                AdManager.shareResourceVideoResolutionRewardAd
            }
            if (rewardAd.adPlace.needShow()) {
                bindRewardEntry(resolutionRewardLayout, resolutionRewardView, rewardAd)
            } else {
                resolutionRewardLayout.gone()
                resolutionRewardView.gone()
            }
            // The listener is attached even when the row was hidden; after the ad flow completes,
            // the row's text and visibility are recomputed.
            resolutionRewardLayout.setOnClickListener {
                RewardAdHelper.showRewardAd(activity, rewardAd) {
                    bindRewardEntry(resolutionRewardLayout, resolutionRewardView, rewardAd)
                }
            }
        }
    dialog.setCanceledOnTouchOutside(true)
    dialog.show2(activity)
    return dialog
}

/**
 * Shows the speed picker. onItemClick returns whether the new rate was accepted, and a false
 * result restores the previous radio check.
 */
fun showSpeedDialog(
    activity: FragmentActivity,
    checkedIndex: Int,
    isYoutube: Boolean,
    goneViewIndexList: List<Int>,
    onItemClick: (selectSpeedRate: VideoPlayerConstants.SpeedUpRate) -> Boolean,
) {
    // Picks the speed reward ad; the same instance gates option clicks and drives the reward row.
    val speedRewardAd = if (isYoutube) {
        AdManager.youtubeVideoSpeedUpRewardAd
    } else {
        AdManager.videoSpeedUpRewardAd
    }

    DialogFragmentBuilder(
        R.layout.video_bottom_bar_speed,
        DialogFragmentBuilder.Theme.BOTTOM,
    ) { view, dialogF ->
        view.visible()
        dialogF.dialog?.window?.setNavigationBarColor(Color.BLACK)
        // Converts the tapped index into a SpeedUpRate before the caller sees it.
        bindSpeedOptions(
            activity,
            view.findViewById(R.id.video_right_rg_speed),
            speedRewardAd,
            checkedIndex,
            goneViewIndexList,
            dialogF,
            onItemClick = { speedIndex ->
                onItemClick(speedRateFromIndex(speedIndex))
            },
        )
        val speedRewardLayout = view.findViewById<LinearLayout>(R.id.ll_speed_play_reward_entry)
        val speedRewardView = view.findViewById<TextView>(R.id.tv_speed_play_reward_entry)
        if (speedRewardAd.adPlace.needShow()) {
            bindRewardEntry(speedRewardLayout, speedRewardView, speedRewardAd)
        } else {
            speedRewardLayout.gone()
            speedRewardView.gone()
        }
        speedRewardLayout.setOnClickListener {
            RewardAdHelper.showRewardAd(activity, speedRewardAd) {
                bindRewardEntry(speedRewardLayout, speedRewardView, speedRewardAd)
            }
        }
    }.apply {
        setCanceledOnTouchOutside(true)
        show2(activity)
    }
}

/**
 * Shows the "more" menu. resolutionChange and speedChange are each handed a continuation; the
 * caller opens its own picker and invokes the continuation with the choice, which relabels the
 * entry and dismisses this menu.
 */
fun showVideoMoreDialog(
    activity: FragmentActivity,
    resolutionText: String?,
    speedText: String?,
    resolutionChange: (((ResolutionData) -> Unit) -> Unit),
    speedChange: (onItemClick: ((VideoPlayerConstants.SpeedUpRate) -> VideoPlayerConstants.SpeedUpRate)) -> Unit,
    report: () -> Unit,
): DialogFragmentBuilder = DialogFragmentBuilder(
    R.layout.video_more_dialog,
    DialogFragmentBuilder.Theme.BOTTOM
) { view, dialogF ->

    dialogF.dialog?.window?.setNavigationBarColor(Color.BLACK)
    val resolutionTv = view.findViewById<TextView>(R.id.resolutionTv)
    resolutionTv.text = resolutionText
    // Local to the setup lambda, so the throttle state starts at 0 each time the dialog's view is
    // built.
    var lastClickTime = 0L
    resolutionTv.setOnClickListener {
        // Ignore repeated clicks within 600 ms
        if (lastClickTime == 0L || System.currentTimeMillis() - lastClickTime > 600) {
            lastClickTime = System.currentTimeMillis()
            resolutionChange {
                // Resolution data uses resolutionToString for its label; any other payload falls
                // back to the item's name.
                resolutionTv.text = if (it.data is VideoPlayResolution) {
                    VideoPlayerConstants.resolutionToString(it.data)
                } else {
                    it.name
                }
                dialogF.dismissAllowingStateLoss()
            }
        }
    }

    val speedTv = view.findViewById<TextView>(R.id.speedTv)
    speedTv.text = speedText
    // Unlike the resolution entry, the speed entry has no click throttle.
    speedTv.setOnClickListener {
        speedChange {
            speedTv.text = speedRateLabel(it)
            dialogF.dismissAllowingStateLoss()
            // The continuation returns the chosen rate unchanged, because speedChange's callback
            // type expects a SpeedUpRate back.
            it
        }
    }

    // Runs the report callback without dismissing this menu.
    view.findViewById<View>(R.id.reportLl).setOnClickListener {
        report()
    }
}.apply {
    setCanceledOnTouchOutside(true)
    show2(activity)
}

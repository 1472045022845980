/*
 * Shows two dialogs for rewarded video ads, both inflated from the same guide layout: a guide
 * dialog that invites the user to play the ad, and a success dialog that reuses that layout with a
 * success title, header image and button text. Each dialog reports a show event and its clicks to
 * StatisticsReporter, tagged with the caller's placement. The guide dialog hands itself to
 * showRewardClick, so the caller decides when to close it. The success dialog refreshes the
 * AdManager config and then calls onDismiss, whatever way it is closed.
 */
package com.cyviren.compass.ads.view

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.RotateImageView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class RewardDialog {

    fun showGuideDialog(
        activity: FragmentActivity,
        subTitleRes: Int,
        placement: String,
        showRewardClick: (dialog: DialogFragment) -> Unit,
    ) {
        // The builder callback receives the layout's view and the dialog itself; every lookup and
        // listener below is wired inside it.
        val dialog = DialogFragmentBuilder(R.layout.ads_reward_video_guide_dialog, DialogFragmentBuilder.Theme.CENTER) { view, self ->
            val btnView: Button = view.findViewById(R.id.btn_view)
            val loadingView: RotateImageView = view.findViewById(R.id.ic_loading)
            val imgClose: ImageView = view.findViewById(R.id.img_close)
            // The button swaps its label for a spinning loader and disables itself, so further
            // taps are ignored while the ad loads. The dialog stays open; the caller must dismiss
            // the fragment passed to showRewardClick.
            btnView.setOnClickListener {
                loadingView.startRotate()
                loadingView.setVisibility(View.VISIBLE)
                btnView.text = ""
                btnView.isEnabled = false
                showRewardClick(self)
                // 上报引导弹窗点击播放按钮事件
                StatisticsReporter.reportEvent("click_reward_dialog_to_play", placement)
            }

            // 关闭按钮
            imgClose.setOnClickListener {
                // dismissAllowingStateLoss still closes the dialog if the activity has already
                // saved its state, where a plain dismiss would throw.
                self.dismissAllowingStateLoss()
                // 上报引导弹窗关闭按钮点击
                StatisticsReporter.reportClickEvent("reward_ad_guide_dialog_click_close", placement)
            }
            val tvTitlSub: TextView =
                view.findViewById(R.id.tv_title_sub)
            tvTitlSub.text = activity.getString(subTitleRes)
        }
        // Touching outside the guide dialog does not close it, but the back key does.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelOnBack(true)
        dialog.show(activity)
        // 上报引导弹窗展示事件
        StatisticsReporter.reportEvent("reward_ad_guide_dialog_show", placement)
    }

    // 激励视频奖励到账展示弹窗
    fun showRewardSuccessDialog(
        activity: FragmentActivity,
        placement: String,
        subTitleRes: Int,
        onDismiss: () -> Unit
    ) {
        val dialog = DialogFragmentBuilder(
            R.layout.ads_reward_video_guide_dialog,
            DialogFragmentBuilder.Theme.CENTER
        ) { view, self ->
            val btnView: Button = view.findViewById(R.id.btn_view)
            // Only the button text, title, header image and subtitle differ from the guide dialog;
            // the rest of the layout is kept as inflated.
            btnView.setText(activity.getString(R.string.ads_reward_success_use_btn_text))
            btnView.setOnClickListener {
                self.dismissAllowingStateLoss()

                // 上报按钮点击事件
                StatisticsReporter.reportClickEvent("reward_ad_success_dialog_click_use", placement)
            }
            // 关闭按钮
            val imgClose: ImageView = view.findViewById(R.id.img_close)
            // This close path reports no click event, unlike the use button.
            imgClose.setOnClickListener {
                self.dismissAllowingStateLoss()
            }
            // 标题
            val tvTitle: TextView = view.findViewById(R.id.tv_title)
            tvTitle.text = activity.getString(R.string.ads_reward_success_dialog_title)
            // 奖励头部
            val imgHeader: ImageView = view.findViewById(R.id.img_header)
            imgHeader.setImageResource(R.drawable.ads_ic_reward_video_success_header)

            val tvTitlSub: TextView = view.findViewById(R.id.tv_title_sub)
            tvTitlSub.text = activity.getString(subTitleRes)
        }
        // Unlike the guide dialog, this one can be closed by touching outside it.
        dialog.setCanceledOnTouchOutside(true)
        // Runs for the use button, the close icon and an outside touch alike. The config refresh
        // happens before the caller's onDismiss.
        dialog.setOnDismiss {
            AdManager.instance.refreshConfig(activity)
            onDismiss()
        }
        dialog.show(activity)
        StatisticsReporter.reportEvent("reward_ad_success_dialog_show", placement)
    }
}

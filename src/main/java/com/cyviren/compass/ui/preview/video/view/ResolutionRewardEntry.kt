/*
 * Shows or hides the entry that offers a reward ad for higher video resolution, based on the state
 * of AdManager.videoQualityRewardAd. bindRootView must run first to find the views; before that,
 * refreshRewardEntry only updates adShowing and calls the ad. A click shows the reward ad, and a
 * "Rewarded" result, observed on the activity's lifecycle, refreshes the entry.
 */
package com.cyviren.compass.ui.preview.video.view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ads.AdManager

class ResolutionRewardEntry(private val hostActivity: FragmentActivity) {

    private var rewardEntryView: View? = null
    private var rewardEntryText: TextView? = null
    /**
     * Set by refreshRewardEntry: false only when its second branch shows the entry, true
     * otherwise.
     */
    private var adShowing = false


    fun isAdShowing(): Boolean = adShowing

    fun bindRootView(rootView: View) {
        rewardEntryView = rootView.findViewById(R.id.ll_resolution_reward_entry)
        rewardEntryText = rootView.findViewById(R.id.tv_resolution_reward_entry)

        refreshRewardEntry(true)

        //初始化点击事件
        rewardEntryView?.setOnClickListener {
            onRewardClick(it)
        }
    }


    //清晰度奖励入口点击事件
    private fun onRewardClick(view: View) {
        showRewardAd()
    }

    //显示广告
    private fun showRewardAd() {
        // When showIfAvailable returns false, this calls the presenter's show and a loading toast,
        // and returns without registering a result observer.
        if (!AdManager.videoQualityRewardAd.rewardPresenter().showIfAvailable()) {
            AdManager.videoQualityRewardAd.rewardPresenter().show(hostActivity)
            ToastUtils.showToast(R.string.advert_get_resulotion_loading)
            return
        }

        // The observer is tied to hostActivity's lifecycle, so no results are delivered after the
        // activity is destroyed.
        val data = MutableLiveData<String>().apply {
            this.observe(hostActivity) {
                onRewardResult(it)
            }
        }

        AdManager.videoQualityRewardAd.showRewarded(hostActivity, data)

    }

    private fun onRewardResult(s: String?) {
        // Only the exact string "Rewarded" triggers a refresh; null and any other value are
        // ignored.
        when (s) {
            "Rewarded" -> {
                refreshRewardEntry(true)
            }
        }
    }

    //刷新奖励入口：没有广告的时候，隐藏奖励入口
    fun refreshRewardEntry(allowAd: Boolean) {
        // Branches are checked in order: a ready ad hides the entry view but shows its text;
        // otherwise an available presenter shows both with the new text; otherwise both are hidden
        // and the presenter's show is called. allowAd false always ends in the last branch.
        if (allowAd
            && AdManager.videoQualityRewardAd.isReady()
        ) {
            adShowing = true
            rewardEntryView?.let { ViewUtils.hide(it) }
            rewardEntryText?.setText(R.string.advert_get_resulotion)
            rewardEntryText?.let { ViewUtils.show(it) }
        } else if (allowAd
            && AdManager.videoQualityRewardAd.rewardPresenter().showIfAvailable()
        ) {
            adShowing = false
            rewardEntryView?.let { ViewUtils.show(it) }
            rewardEntryText?.setText(R.string.advert_get_resulotion_new)
            rewardEntryText?.let { ViewUtils.show(it) }
        } else {
            adShowing = true
            rewardEntryView?.let { ViewUtils.hide(it) }
            rewardEntryText?.let { ViewUtils.hide(it) }
            AdManager.videoQualityRewardAd.rewardPresenter().show(hostActivity)
        }
    }

}

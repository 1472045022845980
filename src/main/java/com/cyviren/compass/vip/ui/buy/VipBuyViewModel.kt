package com.cyviren.compass.vip.ui.buy

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.model.VipBuyResult
import com.cyviren.compass.vip.model.VipSeller

/**
 * 负责处理购买逻辑以及与页面相关的 UI 反馈
 */
@Tag("VipBuyViewModel")
class VipBuyViewModel(application: Application) : BaseViewModel(application) {

    fun buy(seller: VipSeller): LiveData<VipBuyResult> {
        val result = MutableLiveData<VipBuyResult>()
        // Without a live FragmentActivity, the returned LiveData never emits.
        val activity = seller.getActivityReference().get() as? FragmentActivity ?: return result
        // Built on each call with that call's activity: this view model outlives an activity that
        // is recreated, and a dialog kept from it would show on its dead window.
        val loadingDialog = LoadingDialog.build(activity, activity.getString(R.string.vip_pay_checking_wording)).apply {
            setCancelable(false)
        }
        loadingDialog.show()
        // The observer follows the activity's lifecycle; every emission dismisses the loading
        // dialog.
        seller.startPay().observe(activity) {
            loadingDialog.dismiss()
            // Compared with false, so a null result shows no toast.
            if (it.isPayRetryable() == false) {
                ToastUtils.showToast(it.msg)
            }
            result.postValue(it)
        }
        return result
    }
}

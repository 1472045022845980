/*
 * Shows a bottom-sheet prompt to buy VIP when videos queued for upload include oversized ones,
 * using the total and oversized counts passed in its arguments. initView fills the fixed texts,
 * shows or hides the continue row, wires clicks through initEvent, then observes the shared
 * product-info LiveData and requests a fetch. Each emission re-runs setViewData, which picks trial
 * text, coupon or normal pricing via setNormalViewData, or hard-coded defaults. Tapping subscribe
 * runs startPay, which watches the purchase result. Callers attach the continue action through
 * handleConfirmUpload, and every dismissal sends code 200 to resultReceiver.
 */
package com.cyviren.compass.vip.scene.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.textview.CountDownTextView
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.DensityUtils
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.domain.job.server.response.CouponInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.formatLocalizedPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPriceNumber
import com.cyviren.compass.vip.model.ProductDefaults
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.model.VipSeller
import com.cyviren.compass.vip.ui.buy.VipBuyViewModel
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.ref.WeakReference

/**
 * 大视频上传弹窗
 */
internal class BigVideoUploadVipGuideDialog : BaseBusinessGuideDialog() {

    /**
     * Lazy so that refreshVipInfo registers, and onDestroyView removes, the same instance; it uses
     * the state-loss variant because a VIP update can arrive after the fragment's state has been
     * saved.
     */
    private val vipInfoObserver by lazy {
        Observer<VipInfo?> { vipInfo ->
            if (vipInfo?.isVip == true) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun getLayoutId() = R.layout.vip_guide_base_parent_layout

    override fun getDialogStyle() = 1

    @Suppress("DEPRECATION")
    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Underlines the two agreement links; assigning flags replaces any paint flags the
        // TextView already had.
        requireView().findViewById<TextView>(R.id.tvAutomaticTerms).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvAgreementInfo).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        if (isShowFreeTryUse()) {
            requireView().findViewById<TextView>(R.id.tvFreeTryUse)?.let {
                ViewUtils.show(it)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvFreeTryUse)?.let {
                ViewUtils.gone(it)
            }
        }
        // Must run after super.initView, because every listener is found through requireView().
        initEvent()
        requireView().findViewById<TextView>(R.id.continueOperator)?.let {
            ViewUtils.gone(it)
        }

        // 获取到上传大视频的数据
        val allCount = arguments?.getInt(ALL_VIDEO_COUNT) ?: return
        val overSizeCount = arguments?.getInt(OVER_SIZE_VIDEO) ?: return
        // 显示文案
        requireView().findViewById<TextView>(R.id.prompt).let {
            ViewUtils.show(it)
        }
        requireView().findViewById<TextView>(R.id.prompt).text = getString(R.string.large_video_prompt)
        (requireView().findViewById<TextView>(R.id.tv_title).layoutParams as? LinearLayout.LayoutParams)?.topMargin =
            DensityUtils.dipToPx(45.0f)
        // 显示底部继续上传数量
        if (allCount == overSizeCount) {
            requireView().findViewById<LinearLayout>(R.id.continue_with_desc)?.let {
                ViewUtils.gone(it)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.continue_with_desc)?.let {
                ViewUtils.show(it)
            }
            requireView().findViewById<TextView>(R.id.continue_content).text = getString(R.string.large_video_continue)
            requireView().findViewById<TextView>(R.id.continue_desc).text =
                getString(R.string.large_video_continue_with, allCount - overSizeCount)
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.large_video_title)
        requireView().findViewById<TextView>(R.id.tv_content).text = getString(R.string.large_video_unlock)
        requireView().findViewById<TextView>(R.id.tvGuideContent).text = getString(R.string.guide_dialog_content)

        // 设置数据
        VipInfoManager.getProductInfoLiveData().observe(viewLifecycleOwner) {
            setViewData()
        }
        // The result arrives through the LiveData observed above, not as a return value.
        VipInfoManager.fetchProductInfo(requireContext(), true)
    }

    /**
     * Fallback used when no recommended product exists, with fixed dollar amounts instead of store
     * prices.
     */
    private fun initDefaultViewData() {
        requireView().findViewById<TextView>(R.id.originPrice).text = getString(
            R.string.large_video_origin_price,
            "$2.99"
        )
        requireView().findViewById<TextView>(R.id.tvInfo).text = getString(
            R.string.large_video_info,
            "$0.09"
        )
    }

    /**
     * 配置初始化事件
     * 关闭
     * 开通VIP
     * 自动续订条款
     */
    private fun initEvent() {
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<View>(R.id.tvSubscribe).setOnClickListener {
            // Payment starts only for non-VIP users; the 30 is passed to startPay as the seller
            // type.
            if (!VipInfoManager.isVip()) {
                startPay(30)
            }
        }
        requireView().findViewById<TextView>(R.id.tvAutomaticTerms).setOnClickListener {
            DriveContext.startAutomaticPaymentAgreementActivity(it.context)
            StatisticsReporter.reportClick("vip_premium_automatic_agreement_click")
        }
        requireView().findViewById<TextView>(R.id.tvAgreementInfo).setOnClickListener {
            DriveContext.startUserAgreementActivity(it.context)
            StatisticsReporter.reportClick("vip_premium_user_agreement_click")
        }
        requireView().findViewById<TextView>(R.id.tvFreeTryUse).setOnClickListener {
            activity?.let { activity ->
                DriveContext.showEncourageFragment(
                    activity, {
                        refreshVipInfo(activity)
                    }, { }
                )
            }
        }
    }

    /**
     * Refreshes VIP state and then watches it so vipInfoObserver can close the dialog once the
     * user becomes VIP; any throw, such as viewLifecycleOwner being unavailable after the view is
     * gone, is swallowed.
     */
    private fun refreshVipInfo(context: Context) {
        try {
            VipInfoManager.refresh(context)
            VipInfoManager.getVipInfoLiveData().observe(viewLifecycleOwner, vipInfoObserver)
        } catch (ignore: Throwable) { }
    }


    /**
     * Three coupon cases: expireTime 0 shows a discount label with no countdown, right-aligned to
     * the subscribe button; an unexpired coupon with a serverTime shows the label plus a
     * countdown; anything else leaves both views as they were. The subscribe button is then placed
     * below the label if it is visible.
     */
    private fun setNormalViewData(productInfo: ProductInfoResponse) {
        val googlePrice: String = formatLocalizedPrice(
            productInfo.googleCurrency,
            formatPriceNumber(productInfo.googleAvgPrice)
        )
        // 设置优惠券信息
        val coupon = productInfo.coupon
        if (coupon != null && coupon.expireTime == 0L) {
            // 不一定会是可以查询的商品， 使用couponCurrency
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).text =
                getString(
                    R.string.discount_price,
                    formatLocalizedPrice(coupon.couponCurrency, formatPriceNumber(coupon.couponPrice))
                )

            (requireView().findViewById<TextView>(R.id.coupon_hint_discount).layoutParams as? ConstraintLayout.LayoutParams)?.let {
                // Dropping the left constraint and binding the right edge to tvSubscribe
                // right-aligns the label with the button.
                it.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                it.rightToRight = R.id.tvSubscribe
            }

            requireView().findViewById<TextView>(R.id.coupon_hint_discount).let {
                ViewUtils.show(it)
            }

            requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).let {
                ViewUtils.gone(it)
            }
        } else if (coupon != null && !coupon.hasExpired() && coupon.serverTime != null) {
            val couponInfo: CouponInfoResponse? = productInfo.coupon
            if (couponInfo != null) {
                // 不一定会是可以查询的商品， 使用couponCurrency
                val couponPrice = formatLocalizedPrice(couponInfo.couponCurrency, formatPriceNumber(couponInfo.couponPrice))
                requireView().findViewById<TextView>(R.id.coupon_hint_discount).text =
                    getString(R.string.discount_price, couponPrice)

                // expireTime is multiplied by 1000, so 1800 becomes 1,800,000.
                val endServerTime = couponInfo.expireTime * 1000
                requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).start(
                    endServerTime,
                    onFinish = {
                        context?.let {
                            // Re-fetching emits new product info, which re-runs setViewData so the
                            // expired coupon is replaced.
                            VipInfoManager.fetchProductInfo(it, true)
                        }
                    }
                )
            }

            // Checked before the show calls below, so the show event is reported only when the
            // label was not already visible, not on every emission.
            if (!requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                StatisticsReporter.reportShow("premium_guide_coupon_purchase_show")
            }

            // 展示优惠券倒计时
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).let {
                ViewUtils.show(it)
            }
            requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).let {
                ViewUtils.show(it)
            }
        }
        // 动态计算下按钮的位置
        (requireView().findViewById<View>(R.id.tvSubscribe).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // Must come after the visibility changes above, since it reads the label's current
            // isShown.
            topToBottom = if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                R.id.coupon_hint_discount
            } else {
                R.id.scrollPage
            }
        }

        requireView().findViewById<TextView>(R.id.currentPrice).text =
            getString(R.string.large_video_origin_price, googlePrice)
        requireView().findViewById<TextView>(R.id.tvInfo).text = getString(R.string.large_video_42GB)

        // A zero original price leaves originPrice with whatever text it already had and no
        // strike-through.
        if (productInfo.googleOriginalPrice != 0.0) {
            requireView().findViewById<TextView>(R.id.originPrice).text =
                formatLocalizedPrice(
                    productInfo.googleCurrency,
                    formatPriceNumber(productInfo.googleOriginalPrice)
                )

            requireView().findViewById<TextView>(R.id.originPrice).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    private fun setViewData() {
        val vipProductItem = VipInfoManager.getRecommendedProduct()
        if (vipProductItem == null) {
            initDefaultViewData()
            return
        }
        // The average price is divided by 100 and by duration times 30, with duration 0 treated as
        // 1; for example, 3000 with duration 12 gives 30.0 / 360 ≈ 0.083.
        val monthOfPrice = vipProductItem.googleAvgPrice / 100.0f / (
            (
                vipProductItem.duration.takeIf {
                    it != 0
                } ?: 1
                ) * 30.0f
            )
        val priceText = formatLocalizedPrice(
            vipProductItem.googleCurrency,
            formatPrice(vipProductItem.googleCurrency, monthOfPrice)
        )

        // The trial branch clears originPrice and never touches the coupon views or the subscribe
        // button constraints.
        if (vipProductItem.canTrial == 1) {
            requireView().findViewById<TextView>(R.id.currentPrice).setText(R.string.large_video_discount)
            requireView().findViewById<TextView>(R.id.originPrice).text = ""
            requireView().findViewById<TextView>(R.id.tvInfo).text =
                getString(R.string.large_video_trial, priceText)
            requireView().findViewById<TextView>(R.id.tvTag).text = getString(R.string.large_video_trial_tag)
        } else {
            setNormalViewData(vipProductItem)
        }
    }

    /**
     * Uses the recommended product or, if absent, ProductDefaults; blank ids or an already
     * auto-renewing product stop before any purchase starts.
     */
    private fun startPay(buyFrom: Int) {
        val productInfoResponse = VipInfoManager.getRecommendedProduct() ?: ProductDefaults.getDefaultProduct()

        val productId = productInfoResponse.productId
        val googleProductId = productInfoResponse.googleProductId

        if (productId.isBlank() || googleProductId.isBlank()) {
            return
        }
        if (productInfoResponse.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.vip_transform_already)
            return
        }
        // Disabled before buying so repeated taps cannot start parallel purchases; only the
        // failure branch below re-enables it.
        requireView().findViewById<View>(R.id.tvSubscribe).isEnabled = false
        // 拿到活动才能后面购买
        val activity = activity
        // The seller keeps only a weak reference to the activity.
        val activityRef = WeakReference(activity)
        val needToBuyAutoRenew = productInfoResponse.canAutoRenew == 1

        val seller = VipSeller(
            contextRef = activityRef,
            productId = productId,
            googleProductId = googleProductId,
            autoRenew = needToBuyAutoRenew,
            sellerType = buyFrom.toString(),
            payParams = Account.buildCommonParameters((activity ?: return))
        )
        // Observed with the fragment itself as owner. The branch where isPayRetryable() returns
        // true shows the success toast, dismisses and reports success; any other result re-enables
        // the button and reports the code and message.
        getViewModel(VipBuyViewModel::class.java).buy(seller).observe(this) {
            if (it.isPayRetryable()) {
                ToastUtils.showToast(R.string.vip_purchase_buy_success)
                dismiss()
                StatisticsReporter.reportWithParams("vip_buy_guide_dialog_pay_success", buyFrom.toString())
            } else {
                requireView().findViewById<View>(R.id.tvSubscribe).isEnabled = true
                ToastUtils.showToastMessage(it.msg)
                StatisticsReporter.reportWithParams(
                    "vip_buy_guide_dialog_pay_failed",
                    buyFrom.toString(), it.code.toString(), it.msg
                )
            }
        }
    }

    /**
     * Any throw from the extra dismiss is logged through e() rather than propagated.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        try {
            dismissAllowingStateLoss()
        } catch (ignore: Throwable) {
            ignore.e()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the shared vipInfoObserver so the VIP LiveData no longer calls into this dialog
        // after its view is gone.
        VipInfoManager.getVipInfoLiveData().removeObserver(vipInfoObserver)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from close, cancel, VIP, or purchase, so the receiver
        // cannot tell them apart from this code.
        resultReceiver?.send(200, Bundle.EMPTY)
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Safe to call right after show(): the listener is attached only when the lifecycle targets
     * RESUMED, once the view exists, and is re-attached on each resume. The observer removes
     * itself when the lifecycle is destroyed.
     */
    fun handleConfirmUpload(handler: () -> Unit) {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event.targetState == Lifecycle.State.RESUMED) {
                    requireView().findViewById<LinearLayout>(R.id.continue_with_desc)?.setOnClickListener {
                        handler.invoke()
                    }
                }
                if (event.targetState == Lifecycle.State.DESTROYED) {
                    lifecycle.removeObserver(this)
                }
            }
        })
    }

    /**
     * 是否展示免费试用按钮
     */
    private fun isShowFreeTryUse(): Boolean {
        return false
    }
}

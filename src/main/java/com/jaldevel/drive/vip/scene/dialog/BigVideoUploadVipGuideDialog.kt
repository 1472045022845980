/*
 * Shows a bottom-sheet dialog that offers a VIP purchase when some of the videos picked for upload
 * are too large, and lets the user upload the remaining ones. initView fills the texts from the
 * two video counts in the arguments, wires the buttons, then observes the product list and
 * requests products; each product update re-renders the prices through setViewData. The purchase
 * button runs startPay, which builds a PayRequest and observes PayViewModel's result.
 * handleConfirmUpload lets a caller attach an upload action once the dialog resumes, and every
 * dismissal sends code 200 to resultReceiver.
 */
package com.jaldevel.drive.vip.scene.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.jaldevel.drive.business.widget.textview.CountDownTextView
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.util.PixelUtils
import com.jaldevel.drive.vip.R
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.domain.job.server.response.PriceFormatter
import com.jaldevel.drive.vip.domain.job.server.response.ProductInfoResponse
import com.jaldevel.drive.vip.model.DefaultProductFactory
import com.jaldevel.drive.vip.model.PayRequest
import com.jaldevel.drive.vip.model.VipInfo
import com.jaldevel.drive.vip.ui.viewmodel.PayViewModel
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.extension.FragmentExtensions
import com.jaldevel.drive.login.LoginUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.ViewVisibilityUtils

import java.lang.ref.WeakReference

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class BigVideoUploadVipGuideDialog : BaseBusinessGuideDialog() {

    /**
     * One lazily built instance is shared, so the removeObserver call in onDestroyView matches the
     * observer that refreshVipInfo added.
     */
    private val vipInfoObserver by lazy {
        Observer<VipInfo> { vipInfo ->
            if (vipInfo.isVip) {
                // dismissAllowingStateLoss does not throw if the VIP update arrives after the
                // fragment's state has been saved.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_big_video_upload_vip_guide
    }

    override fun getDialogStyle(): Int {
        return 1
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Both agreement texts are underlined because initEvent makes them open the agreement
        // screens.
        val privilegeList = requireView().findViewById<TextView>(R.id.tv_automatic_payment_agreement)
        privilegeList.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val sms = requireView().findViewById<TextView>(R.id.tv_user_Agreement)
        sms.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        // isShowFreeTryUse returns false, so this always takes the hide branch.
        if (isShowFreeTryUse()) {
            requireView().findViewById<TextView>(R.id.tv_free_try_use)?.let { ViewVisibilityUtils.show(it) }
        } else {
            requireView().findViewById<TextView>(R.id.tv_free_try_use)?.let { ViewVisibilityUtils.hide(it) }
        }

        // Listeners are wired before the early returns below, so the buttons work even when the
        // arguments are missing.
        initEvent()

        requireView().findViewById<TextView>(R.id.tv_top_tip)?.let { ViewVisibilityUtils.hide(it) }
        // Bundle.getInt returns 0 for a missing key, so these returns fire only when arguments
        // itself is null.
        val seconds = arguments?.getInt("key_all_video_count") ?: return
        val overSizeCount = arguments?.getInt("key_over_size_video_count") ?: return
        ViewVisibilityUtils.show(requireView().findViewById<TextView>(R.id.prompt))
        requireView().findViewById<TextView>(R.id.prompt).text =
            getString(R.string.big_video_dialog_tip_title_mul)
        val judge =
            requireView().findViewById<TextView>(R.id.btn_upload_video_rest_one).layoutParams as? LinearLayout.LayoutParams
        // The safe cast gives null when the button's parent is not a LinearLayout, and then the
        // 45dp margin is skipped.
        judge?.topMargin = PixelUtils.dp2px(45f)
        // If every chosen video is over size, nothing remains to upload and the row is hidden. For
        // example, 5 videos with 2 over size shows the row with the number 3.
        if (seconds == overSizeCount) {
            requireView().findViewById<LinearLayout>(R.id.ll_upload_video)
                ?.let { ViewVisibilityUtils.hide(it) }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_upload_video)
                ?.let { ViewVisibilityUtils.show(it) }
            requireView().findViewById<TextView>(R.id.tv_size_less_20_g).text =
                getString(R.string.big_video_dialog_less_tip)
            requireView().findViewById<TextView>(R.id.tv_upload_video_others)
                .text = getString(R.string.big_video_dialog_less_tip_num, seconds - overSizeCount)
        }
        requireView().findViewById<TextView>(R.id.btn_upload_video_rest_one)
            .text = getString(R.string.big_video_dialog_upload_tip)
        requireView().findViewById<TextView>(R.id.tv_auto_renewal_description).text =
            getString(R.string.big_video_dialog_renewal_tip)
        requireView().findViewById<TextView>(R.id.tv_vip_free_title)
            .text = getString(R.string.about_vip_free_title)

        // Each emission ignores the emitted value and re-reads VipManager.currentProduct inside
        // setViewData; the observer is bound to the view's lifecycle.
        VipManager.productsLiveData().observe(viewLifecycleOwner) {
            setViewData()
        }
        // The fetch result reaches setViewData through the observer registered just above.
        VipManager.requestProducts(
            requireContext(),
            needReport = true
        )
    }

    /**
     * Returns false, so the free-try entry stays hidden in initView.
     */
    private fun isShowFreeTryUse(): Boolean = false

    private fun initEvent() {
        requireView().findViewById<ImageView>(R.id.iv_close_icon).setOnClickListener {
            dismiss()
        }
        // The tap does nothing for users who are already VIP. The value 30 becomes requestFrom,
        // and is then used as buyFrom and in the statistics logs.
        requireView().findViewById<View>(R.id.btn_start_9_day_trial).setOnClickListener {
            if (!VipManager.isVip()) {
                startPay(30)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_automatic_payment_agreement).setOnClickListener { v ->
            val context = v.context
            DriveContext.startAutomaticPaymentAgreementActivity(context)
            StatisticsLogger.logClick("vip_premium_automatic_agreement_click")
        }
        requireView().findViewById<TextView>(R.id.tv_user_Agreement).setOnClickListener { v ->
            val context = v.context
            DriveContext.startUserAgreementActivity(context)
            StatisticsLogger.logClick("vip_premium_user_agreement_click")
        }
        // The encourage screen calls onVipGain when VIP is granted, which refreshes VIP info;
        // closing the screen does nothing.
        requireView().findViewById<TextView>(R.id.tv_free_try_use).setOnClickListener {
            val context = activity ?: return@setOnClickListener
            DriveContext.showEncourageFragment(
                activity = context,
                onVipGain = {
                    refreshVipInfo(context)
                },
                onClose = {
                }
            )
        }
    }

    /**
     * The refresh is started first, then vipInfoObserver is attached so the dialog dismisses once
     * isVip turns true. Any Throwable is swallowed; for example, viewLifecycleOwner throws when
     * the view is already gone.
     */
    private fun refreshVipInfo(context: Context) {
        try {
            VipManager.refresh(context)
            VipManager.vipInfoLiveData().observe(viewLifecycleOwner, vipInfoObserver)
        } catch (tr: Throwable) {
        }
    }

    private fun startPay(requestFrom: Int) {
        // Falls back to a default product when no product has been loaded yet.
        val product = VipManager.currentProduct() ?: DefaultProductFactory.createDefaultProduct()
        val productId = product.productId
        val googleProductId = product.googleProductId
        // A blank product id or Google product id aborts the purchase silently.
        if (productId.isBlank() || googleProductId.isBlank()) {
            return
        }
        // Products with isAutoRenew equal to 1 are refused with a pay-failed toast.
        if (product.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.pay_failed)
            return
        }
        // The button is disabled to block repeated taps until a result arrives. Only the failure
        // branch re-enables it, because success dismisses the dialog.
        requireView().findViewById<View>(R.id.btn_start_9_day_trial).isEnabled = false
        // The weak reference lets the pay request reach the activity without keeping it alive.
        val fragmentWR = WeakReference<FragmentActivity>(activity)
        val canAutoRenew = product.canAutoRenew == 1
        val buyFrom = requestFrom.toString()
        // Returns without paying when the fragment has no activity.
        val commonParameters = LoginUtils.getCommonParameters(
            accountSession = AccountManager,
            context = activity ?: return
        )
        val request = PayRequest(
            fragmentWR,
            productId,
            googleProductId,
            isContinual = canAutoRenew,
            buyFrom = buyFrom,
            commonParameters = commonParameters
        )
        // On success it shows a toast, dismisses and logs the request source. On failure it
        // re-enables the button, shows result.msg, and logs the source, code and message.
        FragmentExtensions.getViewModel(this, PayViewModel::class.java).pay(
            request
        ).observe(this) { result ->
            if (result.isSuccess) {
                ToastUtils.showToast(R.string.text_vip_open_success)
                dismiss()
                StatisticsLogger.logResult("vip_buy_guide_dialog_pay_success", requestFrom.toString())
            } else {
                requireView().findViewById<View>(R.id.btn_start_9_day_trial).isEnabled = true
                ToastUtils.showMessage(result.msg)
                StatisticsLogger.logResult(
                    "vip_buy_guide_dialog_pay_failed",
                    requestFrom.toString(),
                    result.code.toString(),
                    result.msg
                )
            }
        }
    }

    /**
     * A missing product falls back to fixed default texts; trial products get the trial texts, and
     * all other products go to setNormalViewData.
     */
    private fun setViewData() {
        val product = VipManager.currentProduct()
        if (product == null) {
            initDefaultViewData()
            return
        }
        // duration is multiplied by 30 to get days, and 0 counts as 1. For example, duration 12
        // with googleAvgPrice 5999 gives 5999 / 100 / 360 ≈ 0.1666 per day.
        val vipDays = (if (product.duration == 0) 1 else product.duration) * 30f
        val everyMonthPrice =
            PriceFormatter.formatMonthlyPrice(product.googleCurrency, product.googleAvgPrice / 100f / vipDays)
        var pricePer = PriceFormatter.formatPrice(product.googleCurrency, everyMonthPrice)
        // Trial products show the one-week title, clear the old price, and put the per-day price
        // in the subtitle.
        if (product.canTrial == 1) {
            requireView().findViewById<TextView>(R.id.tv_main_title).setText(R.string.text_start_one_week)
            requireView().findViewById<TextView>(R.id.tv_main_title_old).text = ""
            requireView().findViewById<TextView>(R.id.tv_sub_title).text =
                getString(R.string.payment_price_sub_title_2, pricePer)
            requireView().findViewById<TextView>(R.id.tv_trial_description).text =
                getString(R.string.cancel_anytime_during_trial_period)
        } else {
            setNormalViewData(product)
        }
    }

    /**
     * The click listener is set on the upload row each time the lifecycle moves to RESUMED, so
     * callers may call this before the view exists. The observer removes itself on DESTROYED.
     */
    fun handleConfirmUpload(handler: () -> Unit) {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event.targetState == Lifecycle.State.RESUMED) {
                    val upload =
                        requireView().findViewById<LinearLayout>(R.id.ll_upload_video)
                    upload?.setOnClickListener {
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
     * Handles three coupon cases. A coupon with expireTime 0 shows a static discount next to the
     * buy button. An unexpired coupon with serverTime also shows a countdown. In any other case
     * the coupon views are left as they are.
     */
    private fun setNormalViewData(product: ProductInfoResponse) {
        var pricePer = PriceFormatter.formatPrice(
            product.googleCurrency,
            PriceFormatter.toDisplayAmount(product.googleAvgPrice)
        )
        if (product.coupon != null && product.coupon!!.expireTime == 0L) {
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).text = getString(
                R.string.accelerate_price_title_limited,
                PriceFormatter.formatPrice(
                    product.coupon!!.couponCurrency,
                    PriceFormatter.toDisplayAmount(product.coupon!!.couponPrice)
                )
            )
            (requireView().findViewById<TextView>(R.id.coupon_hint_discount).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // Clearing the left constraint and pinning the right edge aligns the static
                // discount hint with the buy button's right side.
                leftToLeft = ConstraintLayout.LayoutParams.UNSET
                rightToRight = R.id.btn_start_9_day_trial
            }
            ViewVisibilityUtils.show(requireView().findViewById<TextView>(R.id.coupon_hint_discount))
            ViewVisibilityUtils.hide(requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown))
        } else if (product.coupon != null && !product.coupon!!.hasExpired() && product.coupon!!.serverTime != null) {
            product.coupon?.run {
                requireView().findViewById<TextView>(R.id.coupon_hint_discount).text = getString(
                    R.string.accelerate_price_title_limited,
                    PriceFormatter.formatPrice(
                        couponCurrency,
                        PriceFormatter.toDisplayAmount(couponPrice)
                    )
                )
                // expireTime is scaled by 1000 before being passed to the countdown. When the
                // countdown ends, products are requested again, so the product observer re-renders
                // the prices; context?.run skips this when the fragment is detached.
                requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                    .start(
                        expireTime * 1000,
                        onEnd = {
                            context?.run {
                                VipManager.requestProducts(this, needReport = true)
                            }
                        }
                    )
            }
            // The check happens before the hint is shown, so the show event is logged only when
            // the hint was not already visible, not on every re-render.
            if (!requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                StatisticsLogger.logShow("premium_guide_coupon_purchase_show")
            }
            ViewVisibilityUtils.show(requireView().findViewById<TextView>(R.id.coupon_hint_discount))
            ViewVisibilityUtils.show(requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown))
        }
        (requireView().findViewById<View>(R.id.btn_start_9_day_trial).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // The buy button sits below the discount hint when the hint is visible, otherwise
            // below tv_title.
            topToBottom = if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                R.id.coupon_hint_discount
            } else {
                R.id.tv_title
            }
        }
        requireView().findViewById<TextView>(R.id.tv_main_title).text =
            getString(R.string.payment_price_title_only_price, pricePer)
        requireView().findViewById<TextView>(R.id.tv_sub_title).text = getString(R.string.payment_price_sub_title_normal)
        // The original price is shown struck through only when it is nonzero; otherwise
        // tv_main_title_old keeps whatever text it had.
        if (product.googleOriginalPrice != 0.0) {
            requireView().findViewById<TextView>(R.id.tv_main_title_old).text =
                PriceFormatter.formatPrice(
                    product.googleCurrency,
                    PriceFormatter.toDisplayAmount(product.googleOriginalPrice)
                )
            requireView().findViewById<TextView>(R.id.tv_main_title_old).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    /**
     * Used when currentProduct is null; fixed amounts fill the old-price and subtitle texts.
     */
    private fun initDefaultViewData() {
        requireView().findViewById<TextView>(R.id.tv_main_title_old).text =
            getString(R.string.payment_price_title_only_price, "$2.99")
        requireView().findViewById<TextView>(R.id.tv_sub_title).text =
            getString(R.string.payment_price_sub_title, "$0.09")
    }

    /**
     * Cancelling also dismisses; any Throwable is passed to e() instead of propagating.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        try {
            dismissAllowingStateLoss()
        } catch (e: Throwable) {
            e.e()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every way of closing the dialog ends here, so resultReceiver, if set, gets code 200 with
        // an empty bundle.
        resultReceiver?.send(200, Bundle.EMPTY)
    }

    /**
     * Forces the bottom sheet fully expanded each time the dialog starts, instead of leaving it
     * partly collapsed.
     */
    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the shared VIP observer added by refreshVipInfo when the view is torn down.
        VipManager.vipInfoLiveData().removeObserver(vipInfoObserver)
    }
}

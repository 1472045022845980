/*
 * Shows a guide dialog offering a premium subscription for quick upload, filling its price area
 * from the current product and starting a purchase through PayViewModel. newInstance puts event
 * names, a buyFrom code and display texts into arguments, which initView and initEvent read back
 * to label views and log statistics. Each emission of the product list re-runs setViewData, which
 * picks the default, trial or normal layout. A free-trial flow registers vipInfoObserver so the
 * dialog closes once the user becomes VIP. The companion also rations how often callers show the
 * guide, using counters kept in AppConfig.
 */
package com.jaldevel.drive.vip.scene.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.extension.getViewModel
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.kernel.util.isOlderThan
import com.jaldevel.drive.kernel.util.isSameDay
import com.jaldevel.drive.login.buildCommonParameters
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.transfer.transmitter.block.BlockTransmitterConfig
import com.jaldevel.drive.vip.R
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.domain.job.server.response.PriceFormatter
import com.jaldevel.drive.vip.domain.job.server.response.ProductInfoResponse
import com.jaldevel.drive.vip.model.DefaultProductFactory
import com.jaldevel.drive.vip.model.PayRequest
import com.jaldevel.drive.vip.model.VipInfo
import com.jaldevel.drive.vip.ui.viewmodel.PayViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.ViewVisibilityUtils
import kotlinx.android.synthetic.main.quick_upload_vip_guide_dialog.*
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class QuickUploadVipGuideDialog : BaseBusinessGuideDialog() {

    private val priceFormat: DecimalFormat by lazy {
        DecimalFormat("#.##")
    }

    /**
     * Set only by newInstance and never written to arguments; the skip button calls it with ?. so
     * a null value just dismisses.
     */
    private var otherClick: (() -> Unit)? = null

    private fun isShowFreeTryUse(): Boolean {
        return AppConfig.getInstance().getBoolean("show_free_try_use")
    }

    override fun getDialogStyle() = STYLE_NO_TITLE

    override fun getLayoutId() = R.layout.quick_upload_vip_guide_dialog

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Without arguments the method returns before any listener, text or observer is set up.
        val arguments = arguments ?: return

        tv_private_agreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_user_agreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // The remote flag show_free_try_use decides whether the free-trial entry is visible; its
        // show event is view_event plus the _free_try_use suffix.
        if (isShowFreeTryUse()) {
            ViewVisibilityUtils.show(tvFreeTryUse)
            arguments.getString("view_event")?.let {
                StatisticsLogger.logEvent(it + "_free_try_use")
            }
        } else {
            ViewVisibilityUtils.hide(tvFreeTryUse)
        }
        initEvent(arguments)
        arguments.getString("view_event")?.let {
            StatisticsLogger.logEvent(it)
        }

        arguments.getString(SCENE_CONTENT)?.let {
            tvVipTagForGuideLabel.text = it
            tvVipTagForGuideTitle3.text = it
        }
        arguments.getString(OTHER_CONTENT)?.let {
            tvSkipUpload.text = it
        }
        arguments.getString(PREMIUM_CONTENT)?.let {
            tvPreTitle.text = it
        }

        tvSkipUpload.setOnClickListener {
            otherClick?.invoke()
            dismissAllowingStateLoss()
        }
        // Bound to viewLifecycleOwner, so setViewData runs on every product list change while the
        // view exists, including the refresh requested just below.
        VipManager.productListLiveData().observe(viewLifecycleOwner) {
            setViewData()
        }
        // Requests fresh product data, which reaches setViewData through the observer registered
        // above.
        VipManager.refresh(requireContext(), true)
    }


    private fun initEvent(bundle: Bundle) {
        img_close.setOnClickListener {
            // 点击X
            bundle.getString("close_event")?.let {
                StatisticsLogger.logClickEvent(it)
            }
            dismiss()
        }

        // Buy premium 按钮
        tvPay.setOnClickListener {
            // 开通会员
            if (!VipManager.isVip()) {
                startPay(bundle.getInt("from"))
            }
            // 点击会员购买
            bundle.getString("action_event")?.let {
                StatisticsLogger.logClickEvent(it)
            }
        }

        // 自动续约详情
        tv_private_agreement.setOnClickListener {
            DriveContext.startAutomaticPaymentAgreementActivity(it.context)
            StatisticsLogger.logClickEvent("vip_premium_automatic_agreement_click")
        }

        // 用户协议
        tv_user_agreement.setOnClickListener {
            DriveContext.startUserAgreementActivity(it.context)
            StatisticsLogger.logClickEvent("vip_premium_user_agreement_click")
        }

        // 限时免费试用
        tvFreeTryUse.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            // The first callback runs when the encourage flow reports success; it fetches VIP info
            // and waits for it instead of dismissing at once.
            DriveContext.showEncourageFragment(activity, {
                refreshVipInfo(activity)
            }, {})

            bundle.getString("view_event")?.let {
                StatisticsLogger.logClickEvent(it + "_free_try_use_click")
            }
        }
    }

    private fun refreshVipInfo(context: Context) {
        // Any exception thrown while fetching or observing is swallowed, so a failure leaves the
        // dialog open.
        runCatching {
            VipManager.fetchVipInfo(context)

            // Uses the single lazy observer instance so onDestroyView can remove the same object.
            VipManager.vipInfoLiveData().observe(viewLifecycleOwner, vipInfoObserver)
        }
    }

    /**
     * vip 信息监听器
     */
    private val vipInfoObserver: Observer<VipInfo> by lazy {
        // Only a VIP result closes the dialog; non-VIP updates are ignored.
        Observer { info ->
            if (info.isVip) {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun startPay(buyFrom: Int) {
        // Falls back to a locally built default product when VipManager has none selected.
        val product = VipManager.currentProduct() ?: DefaultProductFactory.createDefaultProduct()

        val productId = product.productId
        val googleProductId = product.googleProductId
        // Missing either id ends the purchase with no message and the button stays enabled.
        if (productId.isBlank() || googleProductId.isBlank()) return

        // An auto-renewing product is treated as already owned, so a toast is shown instead of
        // paying.
        if (product.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.vip_already_purchase)
            return
        }

        // Disabled so repeated taps cannot start a second purchase; only the failure branch
        // enables it again, while success dismisses the dialog.
        tvPay.isEnabled = false

        // The activity is held weakly so the request does not keep it alive.
        val request = PayRequest(
            activityReference = WeakReference(activity),
            productId = productId,
            googleProductId = googleProductId,
            canAutoRenew = product.canAutoRenew == 1,
            buyFrom = buyFrom.toString(),
            generalParams = AccountManager.buildCommonParameters(activity ?: return)
        )
        // The result LiveData is observed with the fragment itself as lifecycle owner.
        getViewModel(PayViewModel::class.java).pay(request).observe(this) { response ->
            if (response.isSuccess) {
                ToastUtils.showToast(R.string.jaldevel_drive_vip_buy_success_tip)
                dismiss()
                StatisticsLogger.logEventData("vip_buy_guide_dialog_pay_success", buyFrom.toString())
            } else {
                tvPay.isEnabled = true
                ToastUtils.showMessage(response.msg)
                StatisticsLogger.logEventData(
                    "vip_buy_guide_dialog_pay_failed",
                    buyFrom.toString(),
                    response.code.toString(),
                    response.msg
                )
            }
        }
    }

    // 根据后台配置数据
    private fun setViewData() {
        // A null product shows the fixed default prices instead of server data.
        val product = VipManager.currentProduct()
        if (product == null) {
            initDefaultViewData()
            return
        }
        // A duration of 0 is treated as 1 to avoid dividing by zero.
        val duration = if (product.duration == 0) 1 else product.duration
        // Example: googleAvgPrice 2990 with duration 1 gives 2990 / 100 / 30 ≈ 0.997, which is
        // then formatted with the product currency.
        val amount = product.googleAvgPrice / 100.toFloat() / (duration * 30).toFloat()
        val avgPrice = PriceFormatter.formatMonthly(product.googleCurrency, amount)
        val avgPriceStringWithCurrency = PriceFormatter.formatCurrency(product.googleCurrency, avgPrice)

        // canTrial equal to 1 chooses the free-trial wording, where the average price appears only
        // inside the tips text.
        if (product.canTrial == 1) {
            // trial
            tvPrice.setText(R.string.quick_upload_vip_free_trial)
            // Cleared so that no earlier price is left in the unit price view.
            tvUnitPrice.text = ""
            tvTrialTips.text = getString(R.string.quick_upload_vip_free_trial_tips, avgPriceStringWithCurrency)
            tvPayBtn.text = getString(R.string.quick_upload_vip_free_pay_btn)
        } else {
            // normal
            setNormalViewData(product)
        }
    }

    private fun setNormalViewData(productInfoResponse: ProductInfoResponse) {
        val formatPrice =
            PriceFormatter.formatAmount(productInfoResponse.googleAvgPrice)
        val formatPriceWithCurrency =
            PriceFormatter.formatCurrency(productInfoResponse.googleCurrency, formatPrice)
        // With no coupon, both coupon views keep whatever visibility they already had.
        productInfoResponse.coupon?.let { coupon ->

            // 永久优惠券
            if (coupon.expireTime == 0L) {
                coupon_hint_discount.text = getString(
                    R.string.member_dialog_has_coupons,
                    PriceFormatter.formatCurrency(coupon.couponCurrency,
                        PriceFormatter.formatAmount(coupon.couponPrice))
                )
                // Detaches the left constraint and pins the view to the parent's right edge with a
                // 38dp margin; at density 2.75 that is 104.5, rounded to 105 px.
                coupon_hint_discount.updateLayoutParams {
                    val params = this as? ConstraintLayout.LayoutParams
                    params?.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                    params?.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    params?.leftMargin = 0
                    params?.rightMargin = context?.let { context ->
                        (context.resources.displayMetrics.density * 38f).roundToInt()
                    } ?: 0
                }
                ViewVisibilityUtils.show(coupon_hint_discount)
                ViewVisibilityUtils.hide(coupon_hint_countdown)
            // 有倒计时优惠券
            } else if (!coupon.hasExpired() && coupon.serverTime != null) {
                productInfoResponse.coupon?.let { currentCoupon ->
                    val priceWithCurrency = PriceFormatter.formatCurrency(
                        currentCoupon.couponCurrency,
                        PriceFormatter.formatAmount(currentCoupon.couponPrice)
                    )
                    coupon_hint_discount.text = getString(
                        R.string.member_dialog_has_coupons,
                        priceWithCurrency
                    )
                    // expireTime is multiplied by 1000 before being passed to the countdown; when
                    // it finishes, products are refreshed, and the observer then rebuilds this
                    // view.
                    coupon_hint_countdown.start(currentCoupon.expireTime * 1000) {
                        context?.let { context -> VipManager.refresh(context, true) }
                    }
                }
                // Checked before the view is shown, so the event is logged only when the discount
                // line was not already visible and later refreshes do not log it again.
                if (coupon_hint_discount.isShown.not()) {
                    StatisticsLogger.logEvent("premium_guide_coupon_purchase_show")
                }
                ViewVisibilityUtils.show(coupon_hint_discount)
                ViewVisibilityUtils.show(coupon_hint_countdown)
            } else {
                ViewVisibilityUtils.hide(coupon_hint_discount)
                ViewVisibilityUtils.hide(coupon_hint_countdown)
            }
        }

        val params = (tvPay.layoutParams as? ConstraintLayout.LayoutParams)
        // The pay button sits below the agreement text when no discount line is visible and below
        // the discount line otherwise; isShown also depends on the parent views being visible.
        params?.topToBottom =  if (coupon_hint_discount.isShown.not()) R.id.tvPrivateAgreement else R.id.coupon_hint_discount
        // 展示均价
        tvPrice.text = getString(R.string.quick_upload_vip_price_tip, formatPriceWithCurrency)

        tvTrialTips.text = getString(R.string.quick_upload_vip_count)
        // 原价不为0 才会展示原价
        if (productInfoResponse.googleOriginalPrice != 0.0) {
            tvUnitPrice.text =  PriceFormatter.formatCurrency(
                productInfoResponse.googleCurrency,
                PriceFormatter.formatAmount(productInfoResponse.googleOriginalPrice)
            )
            // The struck-through original price sits next to the average price set above.
            tvUnitPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            productInfoResponse.googleOriginalPrice
        }
    }

    /**
     * 初始化默认数据
     */
    private fun initDefaultViewData() {
        // Fixed price strings are used when there is no product data.
        tvPrice.text = getString(R.string.quick_upload_vip_price_tip, "$2.99")
        tvTrialTips.text = getString(R.string.quick_upload_vip_discount_tips, "$0.09")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Errors thrown while dismissing after a cancel are logged with e() and not rethrown.
        try {
            dismissAllowingStateLoss()
        } catch (t: Throwable) {
            t.e()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every way of closing, whether skip, close, cancel or a successful purchase, sends code
        // 200 with an empty bundle when resultReceiver is set.
        resultReceiver?.send(200, Bundle.EMPTY)
    }

    override fun onStart() {
        super.onStart()
        // Only a BottomSheetDialog is expanded; any other dialog type is left as it is.
        val behavior = (this.dialog as? BottomSheetDialog)?.behavior ?: return
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with refreshVipInfo; removing an observer that was never added does nothing.
        VipManager.vipInfoLiveData().removeObserver(vipInfoObserver)
    }

    companion object {

        /**
         * Argument keys for the skip, scene and premium texts that initView reads back.
         */
        private const val OTHER_CONTENT = "otherContent"
        private const val SCENE_CONTENT = "sceneContent"
        private const val PREMIUM_CONTENT = "premiumContent"

        fun newInstance(
            actionEvent: String?,
            viewEvent: String?,
            closeEvent: String?,
            buyFrom: Int,
            sceneContent: String,
            otherContent: String,
            premiumContent: String,
            otherClick: () -> Unit,
        ): QuickUploadVipGuideDialog = QuickUploadVipGuideDialog().apply {
            // Stores the event names, the buyFrom code and the three texts that initView and
            // initEvent read back.
            arguments = Bundle {
                "action_event" - actionEvent
                "view_event" - viewEvent
                "close_event" - closeEvent
                "from" - buyFrom
                SCENE_CONTENT - sceneContent
                OTHER_CONTENT - otherContent
                PREMIUM_CONTENT - premiumContent
            }
            this.otherClick = otherClick
        }

        /**
         * Returns true when a non-VIP user with the transfer switch on may see the guide today; it
         * does not record the showing, so callers must call recordShowTime after displaying the
         * guide.
         */
        fun shouldShowGuide(countKey: String, timeKey: String, refreshKey: String): Boolean {

            // Note: countKey grows by one on each new calendar day noted in refreshKey, not on
            // each showing.
            if (VipManager.isVip().not() && (BlockTransmitterConfig.config.switch)) {
                // 获取已经弹窗的次数
                var time = AppConfig.getInstance().getInt(countKey)

                // 获取上次刷新页面时间
                val tTime = AppConfig.getInstance().getLong(refreshKey)

                // 如果是隔天
                if (tTime.isSameDay(System.currentTimeMillis()).not()) {
                    // 将刷新页面时间设置为今天
                    AppConfig.getInstance().putLong(refreshKey, System.currentTimeMillis())
                    // 弹窗次数 + 1
                    time++
                    AppConfig.getInstance().putInt(countKey, time)
                }

                // 上次弹窗弹出的时间
                val lastShowTime = AppConfig.getInstance().getLong(timeKey)
                // 如果已经是同一天，则不弹窗
                val isSameDay = lastShowTime.isSameDay(System.currentTimeMillis())

                // Under 7 counted days, the guide shows at most once per day. Example: a stored
                // count of 5 on a new day becomes 6, so it shows if lastShowTime is not today.
                if (time < 7 && isSameDay.not()) {
                    return true
                }

                // 如果是超过14天没有弹出
                val outOfDay = lastShowTime.isOlderThan(TimeUnit.DAYS.toMillis(14))
                // From 7 counted days on, it shows only when the last showing is older than 14
                // days, and the count is then reset to 0 so the daily cycle starts again.
                if (time >= 7 && isSameDay.not() && outOfDay) {
                    // 将刷新次数归0，且可以弹番
                    AppConfig.getInstance().putInt(countKey, 0)
                    return true
                }
            }
            return false
        }

        /**
         * Stores the current time under timeKey, which shouldShowGuide compares to the current day
         * and to the 14-day limit.
         */
        fun recordShowTime(timeKey: String) {
            // 更新上次弹窗时间
            AppConfig.getInstance().putLong(timeKey, System.currentTimeMillis())
        }
    }
}

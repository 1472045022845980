/*
 * Shows a bottom-sheet dialog that offers a VIP subscription, filling its texts from the fragment
 * arguments and its price area from the recommended product. createInstance packs the event names,
 * the purchase source, the display texts and a callback into a new instance. initView reads those
 * arguments and wires the clicks, then observes product info so that setViewData redraws the
 * prices on every emission. Tapping subscribe runs startPay, which hands a VipSeller to
 * VipBuyViewModel and reacts to the result. The companion's shouldShow and saveTime keep per-key
 * counters and timestamps in ConfigManager3 to limit how often callers show the dialog.
 */
package com.cyviren.compass.vip.scene.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.TimeUtil
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.textview.CountDownTextView
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.domain.job.server.response.formatLocalizedPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPriceNumber
import com.cyviren.compass.vip.model.ProductDefaults
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.model.VipSeller
import com.cyviren.compass.vip.ui.buy.VipBuyViewModel
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class QuickUploadVipGuideDialog : BaseBusinessGuideDialog() {
    private val priceFormat by lazy {
        DecimalFormat("#.##")
    }

    /**
     * Created lazily and kept as a single instance, so that refreshVipInfo adds and onDestroyView
     * removes the same Observer object; removeObserver only matches that identical instance.
     */
    private val vipInfoObserver by lazy {
        Observer<VipInfo?> {
            if (it?.isVip == true) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Set only by createInstance and not stored in arguments, so it is null on an instance the
     * system recreates from its empty constructor.
     */
    private var otherClick: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.vip_guide_base_parent_layout
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // With no arguments the view stays as inflated: no underlines, texts, listeners or price
        // loading.
        val bundle = arguments ?: return
        // Assigning flags replaces every flag the paint already had, leaving only the underline.
        requireView().findViewById<TextView>(R.id.tvAutomaticTerms).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvAgreementInfo).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // When the stored flag is on, a view_event of "x" reports "x_free_try_use" here and then
        // "x" again below.
        if (isShowFreeTryUse()) {
            requireView().findViewById<TextView>(R.id.tvFreeTryUse).show()
            bundle.getString("view_event")?.let {
                StatisticsReporter.reportShowEvent("${it}_free_try_use")
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvFreeTryUse).hide()
        }

        initEvent(bundle)
        bundle.getString("view_event")?.let {
            StatisticsReporter.reportShowEvent(it)
        }
        // The same scene text fills both the guide content and the title.
        bundle.getString(SCENE_CONTENT)?.let {
            requireView().findViewById<TextView>(R.id.tvGuideContent).text = it
            requireView().findViewById<TextView>(R.id.tv_title).text = it
        }
        bundle.getString(OTHER_CONTENT)?.let {
            requireView().findViewById<TextView>(R.id.continueOperator).text = it
        }
        bundle.getString(PREMIUM_CONTENT)?.let {
            requireView().findViewById<TextView>(R.id.tv_content).text = it
        }
        requireView().findViewById<TextView>(R.id.continueOperator).setOnClickListener {
            // The caller's action runs before the dismissal, while the dialog is still attached.
            otherClick?.invoke()
            dismissAllowingStateLoss()
        }
        // The emitted value is ignored; setViewData reads VipInfoManager.recommendedProduct
        // itself. Binding to viewLifecycleOwner stops the updates once the view is destroyed.
        VipInfoManager.productInfoLiveData.observe(viewLifecycleOwner) {
            setViewData()
        }
        // Requested after the observer is registered, so the resulting emission reaches
        // setViewData.
        VipInfoManager.fetchProductInfo(requireContext(), true)
    }

    override fun onStart() {
        super.onStart()
        // Opens the sheet fully expanded instead of at its peek height; the as? cast leaves a
        // dialog of any other type untouched.
        val behavior = (dialog as? BottomSheetDialog)?.behavior
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Fallback used when no recommended product exists; the texts are fixed literals, not
     * converted to the user's currency.
     */
    private fun initDefaultViewData() {
        requireView().findViewById<TextView>(R.id.currentPrice).text =
            getString(R.string.gp_vip_weekly_price, "\$2.99")
        requireView().findViewById<TextView>(R.id.tvInfo).text =
            getString(R.string.gp_vip_week_default_price, "\$0.09")
    }

    private fun initEvent(bundle: Bundle) {
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // The close event is reported only if the caller passed one; onDismiss still runs
            // afterwards.
            bundle.getString("close_event")?.let { closeEvent ->
                StatisticsReporter.reportEvent(closeEvent)
            }
            dismiss()
        }
        requireView().findViewById<View>(R.id.tvSubscribe).setOnClickListener {
            // Payment starts only for users who are not VIP, but the action event is reported on
            // every tap. A missing "from" is read as 0 by Bundle.getInt.
            if (!VipInfoManager.isVip()) {
                startPay(bundle.getInt("from"))
            }
            bundle.getString("action_event")?.let { actionEvent ->
                StatisticsReporter.reportEvent(actionEvent)
            }
        }
        //自动续费协议
        requireView().findViewById<TextView>(R.id.tvAutomaticTerms).setOnClickListener {
            DriveContext.startAutomaticPaymentAgreementActivity(it.context)
            StatisticsReporter.reportEvent("vip_premium_automatic_agreement_click")
        }
        // 用户协议
        requireView().findViewById<TextView>(R.id.tvAgreementInfo).setOnClickListener {
            DriveContext.startUserAgreementActivity(it.context)
            StatisticsReporter.reportEvent("vip_premium_user_agreement_click")
        }
        //免费试用
        requireView().findViewById<TextView>(R.id.tvFreeTryUse).setOnClickListener {
            // Taps are ignored while the fragment is not attached to an activity.
            val activity = activity ?: return@setOnClickListener
            DriveContext.showEncourageFragment(
                activity,
                {
                    // The first callback reloads VIP info so that a granted trial dismisses this
                    // dialog through vipInfoObserver; the second callback does nothing.
                    refreshVipInfo(activity)
                },
                {
                }
            )
            bundle.getString("view_event")?.let {
                StatisticsReporter.reportEvent("${it}_free_try_use_click")
            }
        }
    }

    private fun isShowFreeTryUse(): Boolean {
        return ConfigManager3.getStore().getBoolean("show_free_try_use")
    }

    private fun refreshVipInfo(context: Context) {
        // runCatching swallows failures, such as viewLifecycleOwner throwing IllegalStateException
        // when the view no longer exists.
        runCatching {
            VipInfoManager.loadVipInfo(context)
            VipInfoManager.vipInfoLiveData.observe(viewLifecycleOwner, vipInfoObserver)
        }
    }

    /**
     * Chooses one of three layouts. With no product it shows the defaults. A trial product shows
     * trial texts with a per-day price after the trial. Any other product shows the weekly price,
     * an optional coupon row and an optional struck-through original price.
     */
    private fun setViewData() {
        val productInfo = VipInfoManager.recommendedProduct
        if (productInfo == null) {
            initDefaultViewData()
        } else {
            // A duration of 0 is treated as 1, which keeps the divisor below from becoming zero.
            // For example, googleAvgPrice 3000 with duration 2 gives 3000 / 100 / 60 = 0.5, which
            // is passed to formatPrice.
            val duration = if (productInfo.duration == 0) 1 else productInfo.duration
            // 按天折算的价格
            val dailyPrice =
                formatPrice(productInfo.googleCurrency, productInfo.googleAvgPrice / 100f / (duration * 30f))
            val trialPrice = formatLocalizedPrice(productInfo.googleCurrency, dailyPrice)
            // Only canTrial == 1 selects the trial texts; originPrice is cleared so that no
            // earlier price stays visible.
            if (productInfo.canTrial == 1) {
                requireView().findViewById<TextView>(R.id.currentPrice).setText(R.string.gp_vip_trial_days)
                requireView().findViewById<TextView>(R.id.originPrice).text = ""
                requireView().findViewById<TextView>(R.id.tvInfo).text =
                    getString(R.string.gp_vip_trial_after_trial_price, trialPrice)
                requireView().findViewById<TextView>(R.id.tvTag).text =
                    getString(R.string.gp_vip_trial_tag)
            } else {
                // Formats the raw googleAvgPrice through formatPriceNumber, unlike the divided
                // value used for dailyPrice.
                val avgPrice: String =
                    formatLocalizedPrice(productInfo.googleCurrency, productInfo.googleAvgPrice.formatPriceNumber())
                val coupon = productInfo.coupon
                // A coupon whose expireTime is 0 gets the discount label without a countdown, and
                // the label is re-anchored to the parent's right edge.
                if (coupon != null && coupon.expireTime == 0L) {
                    requireView().findViewById<TextView>(R.id.coupon_hint_discount).text =
                        getString(
                            R.string.gp_promote_coupon_valid_label,
                            formatLocalizedPrice(
                                coupon.couponCurrency,
                                coupon.couponPrice.formatPriceNumber()
                            )
                        )
                    val discountView = requireView().findViewById<TextView>(R.id.coupon_hint_discount)
                    val layoutParams = discountView.layoutParams
                    val constraintParams = layoutParams as? ConstraintLayout.LayoutParams
                    constraintParams?.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                    constraintParams?.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    constraintParams?.leftMargin = 0
                    // Converts 38 dp to pixels; at density 2.0 this is 76 px. Without a context
                    // the margin is 0.
                    constraintParams?.rightMargin =
                        context?.let { (it.resources.displayMetrics.density * 38f).roundToInt() } ?: 0
                    // Setting layoutParams again makes the view request a new layout, so the
                    // changed constraints take effect.
                    discountView.layoutParams = layoutParams
                    requireView().findViewById<TextView>(R.id.coupon_hint_discount).show()
                    requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                        .hide()
                } else if (coupon != null && !coupon.hasExpired() && coupon.serverTime != null) {
                    val currentCoupon = productInfo.coupon
                    currentCoupon?.run {
                        requireView().findViewById<TextView>(R.id.coupon_hint_discount).text =
                            getString(
                                R.string.gp_promote_coupon_valid_label,
                                formatLocalizedPrice(couponCurrency, couponPrice.formatPriceNumber())
                            )
                        requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                            .start(1000L * expireTime) {
                                context?.let { context ->
                                    VipInfoManager.fetchProductInfo(context, true)
                                }
                            }
                    }
                    // isShown is read before show() is called, so the coupon show event is
                    // reported only when the label was not already visible. isShown is also false
                    // while any ancestor is hidden.
                    if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                    } else {
                        StatisticsReporter.reportShowEvent("premium_guide_coupon_purchase_show")
                    }
                    requireView().findViewById<TextView>(R.id.coupon_hint_discount).show()
                    requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                        .show()
                } else {
                    requireView().findViewById<TextView>(R.id.coupon_hint_discount).hide()
                    requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                        .hide()
                }
                // Places the subscribe button below the coupon label when that label is visible,
                // otherwise below scrollPage.
                val layoutParams = requireView().findViewById<View>(R.id.tvSubscribe).layoutParams
                (layoutParams as? ConstraintLayout.LayoutParams)?.topToBottom =
                    if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                        R.id.coupon_hint_discount
                    } else {
                        R.id.scrollPage
                    }
                requireView().findViewById<TextView>(R.id.currentPrice).text =
                    getString(R.string.gp_vip_weekly_price, avgPrice)
                requireView().findViewById<TextView>(R.id.tvInfo).setText(R.string.gp_vip_auto_renew)
                // An original price of exactly 0.0 counts as absent, and originPrice then keeps
                // whatever text it already had.
                val isDefaultPrice = productInfo.googleOriginalPrice == 0.0
                if (!isDefaultPrice) {
                    requireView().findViewById<TextView>(R.id.originPrice).text =
                        formatLocalizedPrice(
                            productInfo.googleCurrency,
                            productInfo.googleOriginalPrice.formatPriceNumber()
                        )
                    // Like the underline in initView, this assignment drops every other paint
                    // flag.
                    requireView().findViewById<TextView>(R.id.originPrice).paint.flags =
                        Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
        }
    }

    /**
     * Falls back to the default product when none is recommended. Blank IDs abort without
     * feedback, and isAutoRenew == 1 shows an "already subscribed" toast instead of buying.
     */
    private fun startPay(buyFrom: Int) {
        val productInfo = VipInfoManager.recommendedProduct ?: ProductDefaults.getDefaultProduct()
        val productId = productInfo.productId
        val googleProductId = productInfo.googleProductId
        if (productId.isBlank() || googleProductId.isBlank()) return
        if (productInfo.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.gp_vip_already_subscribed)
            return
        }
        // Disabled to block repeated taps; only a non-retryable result enables it again.
        requireView().findViewById<View>(R.id.tvSubscribe).isEnabled = false
        // The seller holds the activity weakly, so a pending purchase does not keep the activity
        // from being garbage-collected.
        val weakAct = WeakReference<Activity>(activity)
        val isCanAutoRenew = productInfo.canAutoRenew == 1
        val seller = VipSeller(
            weakAct,
            productId,
            googleProductId,
            isCanAutoRenew,
            buyFrom.toString(),
            buildCommonParameters(Account, activity ?: return)
        )
        getViewModel(VipBuyViewModel::class.java)
            .buy(seller)
            .observe(this) {
                // A retryable result is handled as success here: toast, dismiss and a success
                // report. Any other result re-enables the button and reports the code and message
                // as a failure.
                if (it.isPayRetryable()) {
                    ToastUtils.showToast(R.string.gp_vip_pay_retryable)
                    dismiss()
                    StatisticsReporter.reportResult("vip_buy_guide_dialog_pay_success", buyFrom.toString())
                } else {
                    requireView().findViewById<View>(R.id.tvSubscribe).isEnabled = true
                    ToastUtils.showToast(it.msg)
                    StatisticsReporter.reportResult("vip_buy_guide_dialog_pay_failed", buyFrom.toString(), it.code.toString(),it.msg)
                }
            }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancel from a back press or an outside tap also dismisses with state loss allowed. Any
        // Throwable goes to the e() extension instead of propagating.
        try {
            dismissAllowingStateLoss()
        } catch (error: Throwable) {
            error.e()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the observer added in refreshVipInfo; it is removed even if the free-trial flow
        // never ran.
        VipInfoManager.vipInfoLiveData.removeObserver(vipInfoObserver)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal path ends here and sends code 200 with an empty bundle to resultReceiver
        // when one is set.
        resultReceiver?.send(200, Bundle.EMPTY)
    }

    companion object {
        private const val OTHER_CONTENT = "otherContent"
        private const val PREMIUM_CONTENT = "premiumContent"
        private const val SCENE_CONTENT = "sceneContent"

        /**
         * countKey counts the days on which this check ran, refreshKey holds the time that count
         * last grew, and timeKey holds the last show time written by saveTime. VIP users, or a
         * disabled ConfigBlockUpload, always get false. A check on a new day increments the count.
         * While the count is below 7, the dialog shows unless it was already shown today. From 7
         * on, it also needs the last show to fall outside 14 days, and the count is then reset to
         * 0. Example: a stored 6 becomes 7 on a new day; with a show yesterday, within14Day is
         * true, so the result is false.
         */
        fun shouldShow(countKey: String, timeKey: String, refreshKey: String): Boolean {
            if (VipInfoManager.isVip()) {
                return false
            }
            if (!ConfigBlockUpload.isEnabled()) {
                return false
            }
            var count = ConfigManager3.getStore().getInt(countKey)
            // 判断是否是同一天的更新
            val isOldDay = ConfigManager3.getStore().getLong(refreshKey)
            // A stored 0 for a key never written counts as a different day, so the first call ever
            // raises the count to 1.
            if (!TimeUtil.isSameDay(isOldDay, System.currentTimeMillis())) {
                // 如果不是同一天
                // 刷新时间
                ConfigManager3.getStore().putLong(refreshKey, System.currentTimeMillis())
                ConfigManager3.getStore().putInt(countKey, ++count)
            }

            val lastTime = ConfigManager3.getStore().getLong(timeKey)
            val isSameDay = TimeUtil.isSameDay(lastTime, System.currentTimeMillis())
            // 小于七次并且不是当天显示了不能弹
            if (count < 7 && !isSameDay) {
                return true
            }

            // 14天后重置次数
            val within14Day = TimeUtil.isWithin(lastTime, TimeUnit.DAYS.toMillis(14))

            // 超过七次了
            if (count >= 7 && !isSameDay && !within14Day) {
                ConfigManager3.getStore().putInt(countKey, 0)
                return true
            }
            return false
        }

        fun saveTime(timeKey: String) {
            // Callers record the show time under the same key they later pass to shouldShow as
            // timeKey.
            ConfigManager3.getStore().putLong(timeKey, System.currentTimeMillis())
        }

        fun createInstance(
            actionEvent: String?,
            viewEvent: String?,
            closeEvent: String?,
            from: Int,
            sceneContent: String,
            otherContent: String,
            premiumContent: String,
            otherClick: () -> Unit
        ): QuickUploadVipGuideDialog {
            // Nullable event names are stored as they are, and the readers skip their reports when
            // a name is null. otherClick is set on the instance directly, not through the bundle.
            return QuickUploadVipGuideDialog().apply {
                arguments = Bundle {
                    "action_event" - actionEvent
                    "view_event" - viewEvent
                    "close_event" - closeEvent
                    "from" - from
                    SCENE_CONTENT - sceneContent
                    OTHER_CONTENT - otherContent
                    PREMIUM_CONTENT - premiumContent
                }
                this.otherClick = otherClick
            }
        }
    }

    override fun getDialogStyle(): Int {
        // Uses DialogFragment's STYLE_NO_TITLE so the dialog draws no title area.
        return STYLE_NO_TITLE
    }
}

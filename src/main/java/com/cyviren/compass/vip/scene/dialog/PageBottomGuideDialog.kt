/*
 * Shows a bottom-sheet pitch for a VIP subscription: a pager of guide pages, a price block filled
 * from the recommended product, optional coupon and failure texts, and a subscribe button that
 * starts a purchase. initView reads the arguments built by createInstance, sets up the pager and
 * click handlers, then observes productInfoLiveData so that every emission re-runs setViewData,
 * and finally asks VipInfoManager for fresh product info. setViewData uses fixed default texts
 * when there is no recommended product; otherwise it picks the trial layout or the normal price,
 * coupon and discount layout. On dismissal the dialog sends code 200 with an empty bundle through
 * resultReceiver, if one is set, and calls selfFinish.
 */
package com.cyviren.compass.vip.scene.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.torsavio.united.widget.visibleIf
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.textview.CountDownTextView
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.formatLocalizedPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPriceNumber
import com.cyviren.compass.vip.model.PageGuideInfo
import com.cyviren.compass.vip.model.ProductDefaults
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.model.VipSeller
import com.cyviren.compass.vip.ui.buy.VipBuyViewModel
import com.torsavio.kotlin.extension.Bundle as BundleBuilder
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import kotlin.math.roundToInt

class PageBottomGuideDialog : BaseBusinessGuideDialog() {
    private val priceFormat by lazy { DecimalFormat("#.##") }
    /**
     * Kept as one lazy instance so refreshVipInfo can register it and onDestroyView can remove the
     * same object. It dismisses the dialog once the VIP info reports isVip as true.
     */
    private val vipInfoObserver by lazy {
        Observer<VipInfo?> {
            if (it?.isVip == true) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Without arguments nothing below runs, so no pages, click handlers or product observation
        // are set up.
        val arguments = arguments ?: return
        // Underlines the two legal links, which initEvent wires to open the agreement screens.
        requireView().findViewById<TextView>(R.id.tvAutomaticTerms).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvAgreementInfo).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        // getInt returns 0 when scene_id is absent; the free-try entry is shown, and its show
        // event reported, only when FreeTryDialogHelper accepts the scene.
        val sceneId = arguments.getInt("scene_id")
        if (FreeTryDialogHelper.shouldShowFreeTry(sceneId)) {
            requireView().findViewById<TextView>(R.id.tvFreeTryUse).visible()
            StatisticsReporter.reportEvent(
                "premium_free_try_entry_show",
                sceneId.toString()
            )
        }
        initViewPager(arguments)
        initEvent(arguments)
        arguments.getString("view_event")?.let {
            StatisticsReporter.reportShow(it)
        }
        // The emitted value is ignored; setViewData reads VipInfoManager.getRecommendedProduct
        // itself, so every update re-renders from the manager's current state.
        VipInfoManager.productInfoLiveData.observe(viewLifecycleOwner) {
            setViewData()
        }
        // The result arrives through the observer registered just above.
        VipInfoManager.fetchProductInfo(requireContext(), true)
        initFailedInfo(arguments)
    }

    /**
     * Either shows a single page, when is_only_show_first_page is true, or three pages: two copies
     * of the guide layout bound to the first and second page data, and a third layout that
     * receives no data binding.
     */
    private fun initViewPager(args: Bundle) {
        val isOnlyShowFirst = args.getBoolean("is_only_show_first_page", false)
        if (isOnlyShowFirst) {
            initFirstPage(args)
            return
        }
        val layoutIds = intArrayOf(
            R.layout.vip_layout_page_item_guide,
            R.layout.vip_layout_page_item_guide,
            R.layout.vip_layout_page_item_other_guide
        )

        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).viewPager.run {
            // Keeps all three pages alive. The 12dp margin is converted to pixels, so a density of
            // 3.0 gives 36px.
            offscreenPageLimit = 3
            pageMargin = context.resources.displayMetrics.density.times(12f).roundToInt()
        }
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).registerLifecycleObserver(
            this
        )
        // If either page's data is missing or not a PageGuideInfo, setup stops here, before
        // indicators and pages are created.
        val firstPageItem = args.getParcelable<Parcelable>(
            "first_page_data"
        ) as? PageGuideInfo ?: return
        val secondPageItem = args.getParcelable<Parcelable>(
            "second_page_data"
        ) as? PageGuideInfo ?: return

        val context = context ?: return
        // Inflates one indicator dot per layout id straight into banner_indicator (attachToRoot is
        // true), so the dot index matches the page position.
        repeat(layoutIds.size) {
            LayoutInflater.from(context).inflate(
                R.layout.subscribe_guide_indicator,
                requireView().findViewById<LinearLayout>(R.id.banner_indicator),
                true
            )
        }

        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).setMItemSelectedListener(
            object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(position: Int, itemView: View?, screenEdgePadding: Int) {
                    val childCount = requireView().findViewById<LinearLayout>(
                        R.id.banner_indicator
                    ).childCount
                    // The range includes childCount, and getChildAt returns null for that index,
                    // so ?. skips it; only the dot whose index equals position ends up selected.
                    for (i in 0..childCount) {
                        requireView().findViewById<LinearLayout>(R.id.banner_indicator)
                            .getChildAt(i)?.apply {
                                isSelected = i == position
                            }
                    }
                }
            }
        )

        // Pages are matched by position modulo the layout count, so position 4 with three layouts
        // maps to 1, the second page. Position 2, the other-guide layout, matches no branch and
        // keeps its layout's own content.
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).setViewResource(
            layoutIds
        ) { view, position ->
            when (position % layoutIds.size) {
                0 -> {
                    updatePageData(firstPageItem, view)
                }

                1 -> {
                    updatePageData(secondPageItem, view)
                }
            }
        }
    }

    /**
     * Single-page mode: one guide layout bound to the first page data, with no indicators, page
     * margin or selection listener.
     */
    private fun initFirstPage(args: Bundle) {
        val layoutIds = intArrayOf(
            R.layout.vip_layout_page_item_guide
        )
        val firstPageItem = args.getParcelable<Parcelable>(
            "first_page_data"
        ) as? PageGuideInfo ?: return

        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).setViewResource(
            layoutIds
        ) { view, position ->
            when (position % layoutIds.size) {
                0 -> updatePageData(firstPageItem, view)
            }
        }
    }

    /**
     * The title is set only for a positive resource id; otherwise the layout's own title stays.
     * The subtitle and info are always set. The banner is loaded only when the page layout
     * contains ivBanner.
     */
    internal fun updatePageData(pageData: PageGuideInfo, view: View) {
        pageData.titleResId.takeIf { it > 0 }?.let {
            view.findViewById<TextView>(R.id.tvTitle).setText(pageData.titleResId)
        }
        view.findViewById<TextView>(R.id.tvSubTitle).setText(pageData.subTitleResId)
        view.findViewById<TextView>(R.id.tvInfo).setText(pageData.guideInfo)
        view.findViewById<ImageView>(R.id.ivBanner)?.let {
            GlideImageLoader.getInstance().loadImageSimple(
                pageData.imgResUrl,
                it
            )
        }
    }

    private fun initEvent(bundle: Bundle) {
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<View>(R.id.tvSubscribe).setOnClickListener {
            // A purchase starts only for non-VIP users, but the click event is reported in both
            // cases.
            if (!VipInfoManager.isVip()) {
                // getInt returns 0 when "from" is absent; the value is passed on as the purchase
                // source.
                startPay(bundle.getInt("from"))
            }
            bundle.getString("action_event")?.let {
                StatisticsReporter.reportClick(it)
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
            val fragmentActivity = activity ?: return@setOnClickListener
            // The first callback refreshes VIP info, which can dismiss this dialog; the second
            // callback does nothing.
            DriveContext.showEncourageFragment(fragmentActivity, {
                refreshVipInfo(fragmentActivity)
            }, { })
            // Reads the fragment's arguments at click time rather than the bundle passed to
            // initEvent.
            arguments?.let {
                StatisticsReporter.reportClickWithValue(
                    "premium_free_try_entry_click",
                    it.getInt("scene_id").toString()
                )
            }
        }
    }

    /**
     * runCatching swallows failures. For example, viewLifecycleOwner throws IllegalStateException
     * if the callback arrives after the view is destroyed.
     */
    private fun refreshVipInfo(context: Context) {
        runCatching {
            VipInfoManager.fetchVipInfo(context)
            VipInfoManager.vipInfoLiveData.observe(viewLifecycleOwner, vipInfoObserver)
        }
    }

    private fun setViewData() {
        val currentProductInfo = VipInfoManager.getRecommendedProduct()
            ?: return initDefaultViewData()
        // A duration of 0 becomes 1 to avoid dividing by zero. The per-day figure is
        // googleAvgPrice / 100 / (duration × 30); for example, 2999 with a duration of 12 gives
        // 29.99 / 360 ≈ 0.083.
        val duration = currentProductInfo.duration.takeIf { it != 0 } ?: 1
        val price = formatPrice(
            currentProductInfo.googleCurrency,
            currentProductInfo.googleAvgPrice / 100f / (duration * 30f)
        )
        val trialPrice = formatLocalizedPrice(
            currentProductInfo.googleCurrency,
            price
        )
        // When canTrial is 1, the trial layout shows free-try text, clears originPrice, puts the
        // per-day price in the description and shows the recommended tag. The coupon views are
        // left as they are.
        if (currentProductInfo.canTrial == 1) {
            requireView().findViewById<TextView>(R.id.currentPrice).setText(R.string.vip_try_free)
            requireView().findViewById<TextView>(R.id.originPrice).text = ""
            requireView().findViewById<TextView>(R.id.tvDesc).text = getString(
                R.string.vip_try_free_desc, trialPrice
            )
            requireView().findViewById<TextView>(R.id.tvTag).text = getString(
                R.string.vip_default_recommended
            )
            return
        }
        setNormalViewData(currentProductInfo)
    }

    private fun setNormalViewData(currentProductInfo: ProductInfoResponse) {
        val avgPrice = formatLocalizedPrice(
            currentProductInfo.googleCurrency,
            formatPriceNumber(currentProductInfo.googleAvgPrice)
        )
        // Only the two branches below change the coupon views; a coupon that matches neither
        // leaves them as a previous render left them.
        val couponInfo = currentProductInfo.coupon

        when {
            // A coupon with expireTime 0 gets no countdown. Its discount text is re-anchored to
            // the parent's right edge with a 38dp right margin, and the countdown is hidden.
            couponInfo != null && couponInfo.expireTime == 0L -> {
                requireView().findViewById<TextView>(R.id.coupon_hint_discount).text = getString(
                    R.string.get_coupon_discount_text,
                    formatLocalizedPrice(
                        couponInfo.couponCurrency,
                        formatPriceNumber(couponInfo.couponPrice)
                    )
                )
                requireView().findViewById<TextView>(R.id.coupon_hint_discount)
                    .updateLayoutParams<ViewGroup.LayoutParams> {
                        // If the parent does not supply ConstraintLayout params, the cast yields
                        // null and no constraint changes are made.
                        val params = this as? ConstraintLayout.LayoutParams
                        params?.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                        params?.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        params?.leftMargin = 0
                        params?.rightMargin = context?.resources?.displayMetrics?.density?.times(38f)
                            ?.roundToInt() ?: 0
                    }
                requireView().findViewById<TextView>(R.id.coupon_hint_discount).visible()
                requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).gone()
            }

            // A coupon that has not expired and carries serverTime shows a countdown. expireTime
            // is multiplied by 1000 before being passed to start.
            couponInfo != null && !couponInfo.hasExpired() && couponInfo.serverTime != null -> {
                currentProductInfo.coupon?.let {
                    requireView().findViewById<TextView>(R.id.coupon_hint_discount).text = getString(
                        R.string.get_coupon_discount_text,
                        formatLocalizedPrice(
                            it.couponCurrency,
                            formatPriceNumber(it.couponPrice)
                        )
                    )
                    // When the countdown finishes, product info is fetched again, and the observer
                    // from initView re-renders the price block. If the fragment has no context by
                    // then, nothing is fetched.
                    requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                        .start(it.expireTime * 1000, onFinish = {
                            VipInfoManager.fetchProductInfo(context ?: return@start, true)
                        })
                }
                // The show event is reported only while the coupon text is not yet visible, so
                // later re-renders of an already shown coupon do not report it again.
                if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown == false) {
                    StatisticsReporter.reportShow("premium_guide_coupon_purchase_show")
                }
                requireView().findViewById<TextView>(R.id.coupon_hint_discount).visible()
                requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).visible()
            }
        }
        (requireView().findViewById<View>(R.id.tvSubscribe).layoutParams as? ConstraintLayout.LayoutParams)
            ?.topToBottom =
            if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown == false) {
                // The subscribe button sits under the pager when no coupon text is visible, and
                // under the coupon text when it is.
                R.id.scrollPage
            } else {
                R.id.coupon_hint_discount
            }
        requireView().findViewById<TextView>(R.id.currentPrice).text =
            getString(R.string.vip_subscribe_content, avgPrice)
        requireView().findViewById<TextView>(R.id.tvDesc).text =
            getString(R.string.vip_subscribe_all_apps)
        // An original price of 0 is replaced by 1.0 for the discount math, and the struck-through
        // originPrice text is not written.
        val originPrice = if (currentProductInfo.googleOriginalPrice == 0.0) {
            1.0
        } else {
            requireView().findViewById<TextView>(R.id.originPrice).text = formatLocalizedPrice(
                currentProductInfo.googleCurrency,
                formatPriceNumber(currentProductInfo.googleOriginalPrice)
            )
            requireView().findViewById<TextView>(R.id.originPrice).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            currentProductInfo.googleOriginalPrice
        }
        // For example, an average price of 5.99 against an original price of 11.99 gives 100 − 599
        // / 11.99 ≈ 50.04, truncated to 50. With the 1.0 substitute, any average price of 1 or
        // more gives a discount of 0 or less.
        val discount = (100 - (100 * currentProductInfo.googleAvgPrice) / originPrice).toInt()
        requireView().findViewById<TextView>(R.id.tvTag).text =
            getString(R.string.vip_billing_discount_tag, "$discount%")
        // The tag is hidden unless the discount is positive.
        requireView().findViewById<TextView>(R.id.tvTag).visibleIf(discount > 0)
    }

    /**
     * Used only when there is no recommended product; it fills originPrice, tvDesc and tvTag with
     * literal prices and a fixed discount tag, choosing between trial and non-trial texts via
     * isTrialAvailable.
     */
    private fun initDefaultViewData() {
        if (VipInfoManager.isTrialAvailable()) {
            requireView().findViewById<TextView>(R.id.originPrice).setText(R.string.vip_try_free)
            requireView().findViewById<TextView>(R.id.tvDesc).text = getString(
                R.string.vip_try_free_desc, "$0.09"
            )
            requireView().findViewById<TextView>(R.id.tvTag).text = getString(
                R.string.vip_default_recommended
            )
        } else {
            requireView().findViewById<TextView>(R.id.originPrice).text =
                getString(R.string.vip_subscribe_content, "$2.99")
            requireView().findViewById<TextView>(R.id.tvDesc).text = getString(
                R.string.vip_first_year_price_desc, "$0.09"
            )
            requireView().findViewById<TextView>(R.id.tvTag).text = getString(
                R.string.vip_billing_discount_tag, "50%"
            )
        }
    }

    private fun initFailedInfo(bundle: Bundle) {
        // Both keys come only from the extras merged in createInstance; the empty defaults make
        // the blank check below stop early when they are absent.
        val failTitle = bundle.getString("failed_title", "")
        val failDesc = bundle.getString("failed_desc", "")
        if (failTitle.isBlank() || failDesc.isBlank()) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_fail_title).setText(failTitle)
        requireView().findViewById<TextView>(R.id.tv_fail_desc).text = failDesc
        requireView().findViewById<Group>(R.id.tv_fail_group).visible()
        // The pager is re-anchored under the failure description with its top margin cleared and a
        // fixed height of 290dp; at density 2.75 that is about 798px.
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage)
            .updateLayoutParams<ViewGroup.LayoutParams> {
                val params = this as? ConstraintLayout.LayoutParams
                params?.topToBottom = R.id.tv_fail_desc
                params?.topToTop = ConstraintLayout.LayoutParams.UNSET
                params?.topMargin = 0
                context?.let {
                    params?.height = (it.resources.displayMetrics.density * 290f).roundToInt()
                }
            }
    }

    private fun startPay(buyForm: Int) {
        // Falls back to ProductDefaults when no recommended product is available.
        val productInfo = VipInfoManager.getRecommendedProduct() ?: ProductDefaults.getDefaultProduct()
        val productId = productInfo.productId
        val googleProductId = productInfo.googleProductId
        // A blank product id or Google product id aborts without any message.
        if (productId.isBlank() || googleProductId.isBlank()) {
            return
        }
        // A product whose isAutoRenew is 1 shows the repeat-purchase hint instead of buying.
        if (productInfo.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.vip_buy_repeat_hint)
            return
        }
        // Disabled to block repeated taps; the button is re-enabled only in the non-retryable
        // branch of the result below.
        requireView().findViewById<View>(R.id.tvSubscribe).isEnabled = false
        val activity = activity
        // VipSeller receives the activity only through a WeakReference.
        val tokenWeakRef = WeakReference(activity)
        val isAutoRenew = productInfo.canAutoRenew == 1
        val vipSeller = VipSeller(tokenWeakRef,
            productId,
            googleProductId,
            isAutoRenew,
            buyForm.toString(),
            buildCommonParameters(Account, activity ?: return))
        val vipBuyViewModel = getViewModel(VipBuyViewModel::class.java)
        // Results are observed with the fragment itself as lifecycle owner.
        vipBuyViewModel.buy(vipSeller).observe(this) {
            // When isPayRetryable is true, the code shows the retry-later toast, dismisses the
            // dialog and reports the pay_success event.
            if (it.isPayRetryable()) {
                ToastUtils.showToast(R.string.retry_later)
                dismiss()
                StatisticsReporter.reportEvent(
                    "vip_buy_guide_dialog_pay_success",
                    buyForm.toString()
                )
            } else {
                // In every other case the button is re-enabled, the server message is shown, and
                // the failure is reported with its code and message.
                requireView().findViewById<View>(R.id.tvSubscribe).isEnabled = true
                ToastUtils.showTextToast(it.msg)
                StatisticsReporter.reportEvent(
                    "vip_buy_guide_dialog_pay_failed",
                    buyForm.toString(), it.code.toString(), it.msg
                )
            }
        }
    }

    /**
     * Code 200 with an empty bundle is sent on every dismissal, whether from close, cancel,
     * purchase or becoming VIP.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resultReceiver?.send(200, Bundle.EMPTY)
        selfFinish()
    }

    override fun getLayoutId(): Int = R.layout.vip_layout_page_guide

    /**
     * Drops the observer that refreshVipInfo may have added, so a later VIP update cannot dismiss
     * the dialog after its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        VipInfoManager.vipInfoLiveData.removeObserver(vipInfoObserver)
    }

    override fun getDialogStyle(): Int = 1

    /**
     * Forces the bottom sheet fully open each time the dialog starts, so the content is never
     * shown half collapsed.
     */
    override fun onStart() {
        super.onStart()
        val headlv = (dialog as? BottomSheetDialog)?.behavior
        headlv?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling also dismisses with state loss allowed; any exception is logged through e
        // rather than thrown.
        runCatching {
            dismissAllowingStateLoss()
        }.onFailure {
            e(it)
        }
    }

    companion object {
        /**
         * Builds the arguments that initView and initEvent read. putAll runs after the defaults,
         * so extras can override those keys and can add keys that this method does not set itself,
         * such as is_only_show_first_page, failed_title and failed_desc.
         */
        fun createInstance(
            firstPageData: PageGuideInfo,
            secondPageData: PageGuideInfo,
            actionEvent: String?,
            viewEvent: String?,
            from: Int,
            extras: Bundle?,
            sceneId: Int
        ): PageBottomGuideDialog {
            val fragment = PageBottomGuideDialog()
            val bundle = BundleBuilder {
                "first_page_data" - firstPageData
                "second_page_data" - secondPageData
                "action_event" - actionEvent
                "view_event" - viewEvent
                "from" - from
                "scene_id" - sceneId
            }
            extras?.let { bundle.putAll(it) }
            fragment.arguments = bundle
            return fragment
        }
    }
}

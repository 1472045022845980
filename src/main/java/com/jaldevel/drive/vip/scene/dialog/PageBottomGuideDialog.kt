/*
 * Builds a bottom-sheet VIP purchase guide that shows a swipeable guide pager, a live price block
 * and a pay button, all driven by the arguments that createDialog packs. initView reads those
 * arguments and then sets up the pager, the click handlers and the failure banner. It also watches
 * VipManager's product LiveData, so each product load re-runs setViewData, which picks the trial,
 * coupon, normal or fixed-text price layout. Tapping pay sends a PayRequest through PayViewModel
 * and either dismisses the sheet or re-enables the button. The free-try entry refreshes VIP info,
 * and vipInfoObserver closes the sheet once the user is VIP.
 */
package com.jaldevel.drive.vip.scene.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.business.widget.textview.CountDownTextView
import com.jaldevel.drive.extension.FragmentExtensions
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.vip.R
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.domain.job.server.response.PriceFormatter
import com.jaldevel.drive.vip.domain.job.server.response.ProductInfoResponse
import com.jaldevel.drive.vip.model.DefaultProductFactory
import com.jaldevel.drive.vip.model.PageGuideInfo
import com.jaldevel.drive.vip.model.PayRequest
import com.jaldevel.drive.vip.model.VipInfo
import com.jaldevel.drive.vip.ui.pay.PayViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import kotlin.math.roundToInt
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * Bottom-sheet guide dialog whose content depends entirely on its arguments Bundle, so it should
 * be created through createDialog rather than the bare constructor.
 */
class PageBottomGuideDialog : BaseBusinessGuideDialog() {

    companion object {

        /**
         * Packs both page models, the optional event names, the source code and the scene id under
         * fixed keys that initView, initViewPager and initEvent read back.
         */
        fun createDialog(
            firstPageData: PageGuideInfo,
            secondPageData: PageGuideInfo,
            actionEvent: String?,
            viewEvent: String?,
            from: Int,
            bundle: Bundle?,
            sceneId: Int,
        ): PageBottomGuideDialog {
            val dialog = PageBottomGuideDialog()

            val args = Bundle {
                "first_page_data" - firstPageData
                "second_page_data" - secondPageData
                "action_event" - actionEvent
                "view_event" - viewEvent
                "from" - from
                "scene_id" - sceneId
            }
            // putAll runs after the fixed keys, so a key in the extra bundle overwrites one of the
            // same name; this is also the only route for failed_title, failed_desc and
            // is_only_show_first_page, which are read but not set here.
            bundle?.let { local ->
                args.putAll(local)
            }
            dialog.arguments = args
            return dialog
        }
    }

    override fun getLayoutId() = R.layout.dialog_page_vip_guide

    private val priceFormat by lazy { DecimalFormat("#.##") }

    /**
     * 配置对话框样式
     *
     * @return 对话框样式
     */
    override fun getDialogStyle(): Int {
        return 1
    }

    /**
     * 初始化视图
     *
     * 本方法负责初始化业务引导对话框的视图组件，包括设置下划线样式、处理免费试用信息、初始化ViewPager和事件监听等
     *
     * @param rootView 对话框的根视图
     */
    override fun initView(rootView: View) {
        super.initView(rootView)

        // Without arguments nothing is wired up: there are no click handlers, no product observer
        // and no product load, leaving only the base view.
        val args = arguments ?: return

        // The two agreement links are underlined here, and their click targets are set in
        // initEvent.
        requireView().findViewById<TextView>(R.id.tv_auto_renewsl_agreement).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG // 设置下划线
        }
        requireView().findViewById<TextView>(R.id.product_user_agreement).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG // 设置下划线
        }

        // getInt returns 0 when scene_id is missing, so FreeTryHelper then decides for scene 0.
        val sceneId = args.getInt("scene_id")
        if (FreeTryHelper.isFreeTryEnabled(sceneId)) {
            requireView().findViewById<TextView>(R.id.tvFreeTryUse).let {
                it.show()
            }
            StatisticsLogger.logEvent("premium_free_try_entry_show", "$sceneId")
        }

        initViewPager(args)
        initEvent(args)
        args.getString("view_event")?.let {
            StatisticsLogger.logView(it)
        }

        // The observer is registered before loadProducts, so the load's result reaches
        // setViewData; if the LiveData already holds a value, the observer also fires as the view
        // lifecycle becomes active.
        VipManager.productsLiveData().observe(viewLifecycleOwner) {
            setViewData()
        }

        VipManager.loadProducts(requireContext(), true)

        // Runs last because it rewrites the scroll page's constraints after initViewPager has
        // configured it.
        initFailedInfo(args)
    }

    /**
     * 初始化失败信息
     *
     * 本方法负责根据提供的参数初始化失败信息如果传入了失败标题和描述，则更新相应的UI元素，并调整页面布局
     *
     * @param args 包含失败信息的Bundle
     */
    private fun initFailedInfo(args: Bundle) {
        // The empty defaults mean a missing key behaves like a blank one.
        val failedTitle = args.getString("failed_title", "")
        val failedDesc = args.getString("failed_desc", "")
        // The banner appears only when both texts are non-blank; one alone leaves the layout
        // untouched.
        if (failedTitle.isBlank() || failedDesc.isBlank()) return

        requireView().findViewById<TextView>(R.id.tv_buy_failed_title).setText(failedTitle)
        requireView().findViewById<TextView>(R.id.tv_buy_failed_desc).setText(failedDesc)
        requireView().findViewById<Group>(R.id.tv_fail_group).show()

        // Moves the pager below the failure description; for example, at a density of 3.0 its
        // height becomes 290 × 3.0 = 870 px.
        val scrollPage = requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage)
        scrollPage.updateLayoutParams {
            val lp = this as? ConstraintLayout.LayoutParams
            lp?.topToBottom = R.id.tv_buy_failed_desc
            // -1 is ConstraintLayout's unset value, so this drops the pager's previous top-to-top
            // constraint and leaves topToBottom in charge.
            lp?.topToTop = -1
            lp?.topMargin = 0
            context?.let {
                val h = 290F
                lp?.height = (it.resources.displayMetrics.density * h).roundToInt()
            }
        }
    }

    /**
     * 初始化事件处理函数
     *
     * 该函数负责设置界面上各个按钮的点击事件监听器，并在点击事件发生时执行相应的操作
     *
     * @param args 包含界面状态信息的Bundle对象
     */
    private fun initEvent(args: Bundle) {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // VIP users can still tap the button; startPay is skipped for them, but the click event is
        // logged either way.
        requireView().findViewById<View>(R.id.btn_pay).setOnClickListener {
            if (!VipManager.isVip()) {
                startPay(args.getInt("from"))
            }
            args.getString("action_event")?.let { action ->
                StatisticsLogger.logClick(action)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_auto_renewsl_agreement)
            .setOnClickListener {
                DriveContext.startAutomaticPaymentAgreementActivity(it.context)

                StatisticsLogger.logClick("vip_premium_automatic_agreement_click")
            }
        requireView().findViewById<TextView>(R.id.product_user_agreement)
            .setOnClickListener {
                DriveContext.startUserAgreementActivity(it.context)

                StatisticsLogger.logClick("vip_premium_user_agreement_click")
            }
        // Free-try results come back through refreshVipInfo; the second callback passed to
        // showEncourageFragment does nothing.
        requireView().findViewById<TextView>(R.id.tvFreeTryUse).setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            DriveContext.showEncourageFragment(activity, {
                refreshVipInfo(activity)
            }, { })

            arguments?.let {
                StatisticsLogger.logEventWithParam(
                    "premium_free_try_entry_click",
                    "${it.getInt("scene_id")}"
                )
            }
        }
    }

    /**
     * 开始支付流程
     *
     * 该函数负责发起支付请求，并处理支付结果
     *
     * @param buyFrom 购买来源标识，用于统计和分析
     */
    private fun startPay(buyFrom: Int) {        // 安全获取支付所需的必要信息
        // With no cached product, the product built by DefaultProductFactory is used, so a
        // purchase can start before products finish loading.
        val product = VipManager.cachedProduct() ?: DefaultProductFactory.createDefaultProduct()
        val productId = product.productId
        val googleProductId = product.googleProductId
        // A product missing either id ends the tap silently, with no toast and no change to the
        // button.
        if (productId.isBlank() || googleProductId.isBlank()) return

        // An already auto-renewing product only shows the success-message toast and never reaches
        // the pay flow.
        if (product.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.guide_back_pay_success_msg)
            return
        }
        // The button stays disabled until the pay result arrives, which stops repeated taps from
        // starting a second payment; only the failure branch enables it again.
        requireView().findViewById<View>(R.id.btn_pay).isEnabled = false
        // PayRequest keeps the activity through a WeakReference, so a pending payment does not
        // hold the activity in memory.
        val activityWeakRef = WeakReference<Activity>(activity)
        val canAutoRenew = product.canAutoRenew == 1
        val fromStr = buyFrom.toString()

        val payRequest = PayRequest(
            activityWeakRef,
            productId,
            googleProductId,
            canAutoRenew,
            fromStr,
            LoginUtils.getCommonParameters(AccountManager, activity ?: return)
        )
        // The result is observed with the fragment itself as lifecycle owner, not
        // viewLifecycleOwner.
        FragmentExtensions.getViewModel(this, PayViewModel::class.java).also { viewModel ->
            viewModel.pay(payRequest).observe(this) {
                // On success the sheet is dismissed, which in turn triggers onDismiss and its
                // result callback.
                if (it.isSuccess) {
                    ToastUtils.showToast(R.string.pay_success_toast)
                    dismiss()
                    StatisticsLogger.logEvent(
                        "vip_buy_guide_dialog_pay_success",
                        buyFrom.toString()
                    )
                } else {
                    requireView().findViewById<View>(R.id.btn_pay)
                        .isEnabled = true
                    ToastUtils.showText(it.msg)
                    StatisticsLogger.logEvent(
                        "vip_buy_guide_dialog_pay_failed",
                        buyFrom.toString(),
                        it.code.toString(),
                        it.msg,
                    )
                }
            }
        }
    }


    /**
     * 初始化ViewPager
     *
     * 本函数负责初始化ViewPager，用于显示不同的引导页面，页面数据从参数中获取，获取不到则不展示
     */
    private fun initViewPager(args: Bundle) {

        // Single-page mode skips the indicator dots, the page listener and the pager settings
        // below.
        val isOnlyShowFirstPage = args.getBoolean("is_only_show_first_page", false)
        if (isOnlyShowFirstPage) {
            initFirstPage(args)
            return
        }

        // Positions 0 and 1 both inflate the first-page layout, and position 2 inflates the
        // second-page layout.
        val layoutArray = intArrayOf(
            R.layout.item_first_page_bottom_vip_guide,
            R.layout.item_first_page_bottom_vip_guide,
            R.layout.item_second_page_bottom_vip_guide
        )

        // An offscreenPageLimit of 3 keeps all three pages built; the page margin is 12 dp, for
        // example 33 px at a density of 2.75.
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).viewPager.also {
            it.offscreenPageLimit = 3
            it.pageMargin = (it.context.resources.displayMetrics.density * 12).roundToInt()
        }
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage).registerLifecycleObserver(this)

        // If either page model is missing or has another type, setup stops here, after the pager
        // settings but before any dots or pages exist.
        val firstPageData =
            args.getParcelable<Parcelable>("first_page_data") as? PageGuideInfo ?: return
        val secondPageData =
            args.getParcelable<Parcelable>("second_page_data") as? PageGuideInfo ?: return
        val context = context ?: return

        // Inflates one dot per layout entry, three in all; the loop variable itself is not used.
        layoutArray.forEach { layout ->
            LayoutInflater.from(context).inflate(
                R.layout.item_point_indicator,
                requireView().findViewById<LinearLayout>(R.id.point_indicator), true
            )
        }

        // Marks as selected only the dot whose child index equals the reported position;
        // getChildAt returns null for indexes past the end, and the ?.apply skips those.
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage)
            .mItemSelectedListener = object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(position: Int, selectView: View?, index: Int) {
                    val count =
                        requireView().findViewById<LinearLayout>(R.id.point_indicator).childCount

                    // 计算新的选中指示器
                    for (i in 0..count) {
                        val itemChild =
                            requireView().findViewById<LinearLayout>(R.id.point_indicator)
                                .getChildAt(i)
                        itemChild?.apply {
                            isSelected = i == position
                        }
                    }
                }
            }

        // Page data is chosen by index % 3: index 0 gets firstPageData, index 1 gets
        // secondPageData, and index 2 (the second-page layout) keeps its inflated content
        // unchanged.
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage)
            .setViewResource(layoutArray) { selectView, index ->
                when (index % 3) {
                    0 -> updatePageData(firstPageData, selectView)
                    1 -> updatePageData(secondPageData, selectView)
                }
            }
    }

    /**
     * 初始化第一页
     *
     * 该方法用于只展示第一页时，使用HorizontalScrollPage组件来展示第一页的引导内容
     */
    private fun initFirstPage(args: Bundle) {
        val layoutArray = intArrayOf(
            R.layout.item_first_page_bottom_vip_guide,
        )

        // A missing first page model leaves the pager without any pages.
        val firstPageData = args.getParcelable<Parcelable>("first_page_data") as? PageGuideInfo ?: return

        // 设置页面资源
        requireView().findViewById<HorizontalScrollPage>(R.id.scrollPage)
            .setViewResource(layoutArray) { selectView, index ->
                when (index % 1) {
                    // index % 1 is always 0, so every page index is bound to firstPageData.
                    0 -> updatePageData(firstPageData, selectView)
                }
            }
    }

    /**
     * Also used as the pager's bind callback; iv_icon may be absent from a page layout, which is
     * why only that lookup is null-checked.
     */
    fun updatePageData(pageData: PageGuideInfo, view: View) {
        // A non-positive title id keeps the layout's own title, whereas the subtitle and guide
        // text are always set.
        if (pageData.titleResId > 0) {
            view.findViewById<TextView>(R.id.tv_title).setText(pageData.titleResId)
        }
        view.findViewById<TextView>(R.id.tv_sub_title).setText(pageData.subTitleResId)
        view.findViewById<TextView>(R.id.text_back_pay_desc).setText(pageData.guideInfo)

        view.findViewById<ImageView>(R.id.iv_icon)?.let {
            GlideImageLoader.getInstance().displayImage(pageData.imgResUrl, it)
        }
    }


    /**
     * 设置视图数据
     *
     * 该函数负责从VipManager获取产品信息，并据此更新用户界面上的各项数据
     * 包括价格、试用信息、折扣等，以确保用户界面展示最新的产品信息
     */
    private fun setViewData() {
        //获取产品信息实体
        val vipProductResponse = VipManager.cachedProduct()
        // With no cached product yet, fixed texts are shown; a later products LiveData emission
        // calls this method again.
        if (vipProductResponse == null) {
            initDefaultViewData()
            return
        }
        // A zero duration counts as one month, which also prevents a division by zero below.
        val realDuration =
            if (vipProductResponse.duration == 0) 1 else vipProductResponse.duration

        // Daily price = average price / 100 / (months × 30); for example, 899 over 3 months gives
        // 8.99 / 90 ≈ 0.0999.
        val amount: Float = vipProductResponse.googleAvgPrice / 100f / (realDuration * 30f)
        val dailyPrice = PriceFormatter.formatPriceAmount(vipProductResponse.googleCurrency, amount)
        val googleCurrency: String? = vipProductResponse.googleCurrency
        val perDayDisplayPrice: String =
            PriceFormatter.formatCurrency(googleCurrency, dailyPrice) //每天的显示价格

        //是否支持免费试用
        if (vipProductResponse.canTrial == 1) {
            // The trial layout clears the old price and shows the per-day price in the subtitle,
            // and it skips the coupon and discount handling.
            requireView().findViewById<TextView>(R.id.tv_total)
                .setText(R.string.vip_product_pay_title)
            requireView().findViewById<TextView>(R.id.tv_old_price).setText("")
            requireView().findViewById<TextView>(R.id.tv_sub_total)
                .setText(getString(R.string.product_try_period, perDayDisplayPrice))
            requireView().findViewById<TextView>(R.id.tvTag)
                .setText(getString(R.string.product_try_period_hint))
        } else {
            setNormalViewData(vipProductResponse)
        }
    }

    /**
     * 设置标准价格视图数据
     *
     * 本函数负责根据产品信息更新用户界面的价格相关显示，先根据优惠券状态更新优惠提示与倒计时并调整相关界面元素的布局，
     * 再更新价格与折扣信息
     *
     * @param productInfo 产品信息响应对象，包含产品的价格、优惠券等详细信息
     */
    private fun setNormalViewData(productInfo: ProductInfoResponse) {
        // The total line shows the formatted average price, and this branch does not divide by 100
        // as the daily price does.
        val googleCurrency: String? = productInfo.googleCurrency
        val avgRealPrice: String = PriceFormatter.formatAmount(productInfo.googleAvgPrice)
        val avgDisplayPrice: String =
            PriceFormatter.formatCurrency(googleCurrency, avgRealPrice) //标准价格

        //检查是否有优惠券
        val coupon = productInfo.coupon

        // 优惠券没有过期时间时只显示优惠提示，不显示倒计时
        if (null != coupon && coupon.expireTime == 0L) {
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).text =
                getString(
                    R.string.product_buy_premium_with_coupon_extra_tip,
                    PriceFormatter.formatCurrency(
                        coupon.couponCurrency,
                        PriceFormatter.formatAmount(coupon.couponPrice)
                    )
                )
            // For a coupon with no expiry, the hint is re-anchored to the parent's right edge with
            // a 38 dp margin, for example 76 px at a density of 2.0.
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).updateLayoutParams {
                val lp = this as? ConstraintLayout.LayoutParams
                lp?.let {
                    it.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                    it.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    it.leftMargin = 0
                    it.rightMargin =
                        context?.run {
                            val rightMargin = 38f
                            (resources.displayMetrics.density * rightMargin).roundToInt()
                        } ?: 0
                }
            }
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).show()
            requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).hide()
        } else if (null != coupon && !coupon.hasExpired() && null != coupon.serverTime) {
            // The countdown receives expireTime × 1000, so expireTime is treated as seconds; when
            // it ends, products are reloaded, which re-runs setViewData through the LiveData
            // observer.
            productInfo.coupon?.let {
                requireView().findViewById<TextView>(R.id.coupon_hint_discount).text =
                    getString(
                        R.string.product_buy_premium_with_coupon_extra_tip,
                        PriceFormatter.formatCurrency(
                            it.couponCurrency,
                            PriceFormatter.formatAmount(it.couponPrice)
                        )
                    )
                requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown)
                    .start(it.expireTime * 1000L) {
                        VipManager.loadProducts(context ?: return@start, true)
                    }
            }
            // Checked before show(), so the coupon view event is logged only when the hint was not
            // already visible, not again on every refresh.
            if (!requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                StatisticsLogger.logView("premium_guide_coupon_purchase_show")
            }
            requireView().findViewById<TextView>(R.id.coupon_hint_discount).show()
            requireView().findViewById<CountDownTextView>(R.id.coupon_hint_countdown).show()
        }

        (requireView().findViewById<View>(R.id.btn_pay).layoutParams as? ConstraintLayout.LayoutParams)
            ?.topToBottom =
            if (requireView().findViewById<TextView>(R.id.coupon_hint_discount).isShown) {
                // The pay button sits under the coupon hint only while that hint is visible,
                // including visibility left over from an earlier call; otherwise it sits under the
                // pager.
                R.id.coupon_hint_discount
            } else {
                R.id.scrollPage
            }

        requireView().findViewById<TextView>(R.id.tv_total)
            .setText(getString(R.string.product_buy_premium, avgDisplayPrice))
        requireView().findViewById<TextView>(R.id.tv_sub_total)
            .setText(getString(R.string.buy_sub_total_text_info_month))
        val originalRealPrice: Double =
            if (productInfo.googleOriginalPrice == 0.0) {
                // With no original price, 1.0 is used as the divisor, the strikethrough price is
                // left unset, and the computed discount usually goes negative, which hides the
                // tag.
                1.0
            } else {
                val googleOriCurrency: String? = productInfo.googleCurrency
                val googleOriRealPrice: String =
                    PriceFormatter.formatAmount(productInfo.googleOriginalPrice)
                val googleOriDisplayPrice: String =
                    PriceFormatter.formatCurrency(googleOriCurrency, googleOriRealPrice)
                //原价显示
                requireView().findViewById<TextView>(R.id.tv_old_price).text =
                    googleOriDisplayPrice
                requireView().findViewById<TextView>(R.id.tv_old_price).paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG
                productInfo.googleOriginalPrice
            }

        //设置折扣显示
        val discount: Double = productInfo.googleAvgPrice * 100.0 / originalRealPrice
        // Discount is the percentage off the original price; for example, average 450 and original
        // 900 give 450 × 100 / 900 = 50, so the tag reads 50%.
        val discountInt = (100.0 - discount).toInt()
        requireView().findViewById<TextView>(R.id.tvTag).text =
            getString(R.string.product_discount, "${discountInt}%")
        // The tag is hidden unless the discount is positive.
        requireView().findViewById<TextView>(R.id.tvTag)
            .setVisible(discountInt > 0)
    }

    /**
     * 初始化默认视图数据
     *
     * 根据VIP信息或试用状态，更新视图中的文本和状态，以显示不同的VIP功能信息
     */
    private fun initDefaultViewData() {
        // Fixed texts are used while no product is cached; trial mode decides which set appears.
        if (VipManager.isTrialMode()) {
            requireView().findViewById<TextView>(R.id.tv_old_price)
                .setText(R.string.vip_product_pay_title)
            requireView().findViewById<TextView>(R.id.tv_sub_total).text =
                getString(R.string.product_try_period, "$0.09")
            requireView().findViewById<TextView>(R.id.tvTag)
                .setText(getString(R.string.product_try_period_hint))
        } else {
            requireView().findViewById<TextView>(R.id.tv_old_price)
                .text = getString(R.string.product_buy_premium, "$2.99")
            requireView().findViewById<TextView>(R.id.tv_sub_total)
                .text = getString(R.string.buy_sub_total_text_info, "$0.09")
            requireView().findViewById<TextView>(R.id.tvTag)
                .text = getString(R.string.product_discount, "50%")
        }
    }

    /**
     * Calls dismissAllowingStateLoss explicitly, with any exception caught and logged, so
     * cancelling also completes a dismissal even after state is saved.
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
        // Every dismissal reports code 200 with an empty Bundle to resultReceiver, if one is set.
        resultReceiver?.send(200, Bundle.EMPTY)

        selfFinish()
    }

    /**
     * Forces the bottom sheet fully open each time it starts, rather than opening at its peek
     * height.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog as? BottomSheetDialog
        val bottomSheetBehavior = bottomSheetDialog?.behavior
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * 从VIP信息中刷新VIP状态
     *
     * 本函数尝试从提供的上下文中获取VIP信息，并观察VIP信息的变化
     * 如果获取或观察过程中出现异常，则忽略处理
     *
     * @param context 用于获取VIP信息的上下文
     */
    private fun refreshVipInfo(context: Context) {
        // Any exception from the request or from registering the observer is ignored; registering
        // the same observer again with the same owner has no effect in LiveData.
        try {
            VipManager.requestVipInfo(context)
            VipManager.vipInfoLiveData().observe(viewLifecycleOwner, vipInfoObserver)
        } catch (e: Throwable) {
        }
    }

    /**
     * VIP信息变化时的观察者
     *
     * 在VIP信息发生变化时被调用，如果用户已经是VIP，则关闭当前对话框
     */
    private val vipInfoObserver by lazy {
        // Created lazily as a single instance, so onDestroyView removes exactly the observer that
        // refreshVipInfo added.
        Observer<VipInfo> { vipInfo ->
            if (vipInfo.isVip) {
                dismissAllowingStateLoss()
            }
        }
    }

    // 在视图销毁时移除观察者
    override fun onDestroyView() {
        // Needed because refreshVipInfo may have registered the observer; removing one that was
        // never added has no effect.
        super.onDestroyView()
        VipManager.vipInfoLiveData().removeObserver(vipInfoObserver)
    }
}

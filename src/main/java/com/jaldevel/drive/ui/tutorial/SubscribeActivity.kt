/*
 * Shows the VIP subscription guide: a three-page swipeable carousel of benefits with indicator
 * dots, a price block, agreement links, and a skip button that leads to the tutorial or the main
 * screen. initView draws prices from the cached product right away, or fixed defaults when none is
 * cached, then redraws once the store query returns its prices. setViewData and
 * initDefaultViewData both choose between a trial layout and an upgrade layout and write the same
 * four text views plus the savings tip. Tapping the price title runs startPay, which builds a
 * PayRequest and observes PayViewModel's result to re-enable the button on failure and log the
 * outcome.
 */
package com.jaldevel.drive.ui.tutorial

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.extension.ActivityExtensions
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.AgreementActivity
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.domain.job.server.response.PriceFormatter
import com.jaldevel.drive.vip.domain.job.server.response.ProductInfoResponse
import com.jaldevel.drive.vip.model.DefaultProductFactory
import com.jaldevel.drive.vip.model.PayRequest
import com.jaldevel.drive.vip.ui.viewmodel.PayViewModel
import com.torsavio.united.clientmonitor.core.MonitorEvent
import com.torsavio.united.international.pay.GoogleProductItem
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.ViewVisibilityUtils
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import kotlin.math.roundToInt

class SubscribeActivity : BaseActivity() {

    /**
     * Titles, info texts and image URLs are parallel arrays indexed by carousel position; the page
     * count comes from itemPageTitleResIds, so all three must keep the same length.
     */
    private val itemPageTitleResIds = arrayOf(
        R.string.subscribe_activity_item_page_1_layout_title_text,
        R.string.subscribe_activity_item_page_2_layout_title_text,
        R.string.subscribe_activity_item_page_3_layout_title_text
    )

    private val itemPageInfoResIds = arrayOf(
        R.string.subscribe_activity_item_page_1_layout_info_text,
        R.string.subscribe_activity_item_page_2_layout_info_text,
        R.string.subscribe_activity_item_page_3_layout_info_text
    )

    /**
     * Each URL is built once per activity instance by appending a fixed path to the CDN base
     * returned by ServerConfig.
     */
    private val itemPageImgResUrls = arrayOf(
        com.jaldevel.drive.business.config.ServerConfig.getCdnUrl() +
                "/ExampleDrive_cdn_resource/vip_right_video_auto_back.webp",
        com.jaldevel.drive.business.config.ServerConfig.getCdnUrl() +
                "/ExampleDrive_cdn_resource/vip_right_download_high.webp",
        com.jaldevel.drive.business.config.ServerConfig.getCdnUrl() +
                "/ExampleDrive_cdn_resource/vip_right_safe_box.webp")

    private val priceFormat by lazy { DecimalFormat("#.##") }

    private val loadingDialog: Dialog by lazy {
        LoadingDialog.build(this, getString(R.string.payment_loading_tip_text))
    }

    override fun getLayoutId(): Int {
        return R.layout.subscribe_activity
    }

    @SuppressLint("ResourceType")
    override fun initView() {
        findViewById<CommonTitleBar>(R.id.commonTitleBar).setRightTxtColor(R.color.common_orange_color)

        initViewPager()

        findViewById<TextView>(R.id.product_automatic_agreement).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.product_user_agreement).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        // With a cached product the screen is drawn twice, first from cached prices and then again
        // in the query callback after updatePrice writes the store price onto the same object;
        // without one, only the default texts appear and no store query is made.
        val productInfo = VipManager.cachedProductInfo()
        if (productInfo == null) {
            initDefaultViewData()
        } else {
            setViewData(productInfo)
            // The single store item is flagged by canAutoRenew equal to 1; only the first returned
            // product is applied, and an empty result still redraws with the unchanged cached
            // data.
            VipManager.queryProducts(
                this,
                listOf(GoogleProductItem(productInfo.googleProductId, productInfo.canAutoRenew == 1))
            ) { products ->
                products.firstOrNull()?.let { productInfo.updatePrice(it) }
                setViewData(productInfo)
            }
        }

        // Page-view logging and the monitor report run on every initView, whichever price path was
        // taken.
        StatisticsLogger.logEvent("vip_sub_guide_pv")
        MonitorEvent("monitor_home_dialog_vip_sub_guide_v2").report(this)
    }

    private fun initDefaultViewData() {
        // Used only when no product is cached: the same trial or upgrade split as setViewData, but
        // with fixed literal prices, the tip always shown, and separate default-path event names.
        if (VipManager.isTrialEligible()) {
            // 标题：开启试用
            findViewById<TextView>(R.id.default_product_title).setText(R.string.subscribe_activity_start_trial_text)
            // 默认价格 $2.99
            findViewById<TextView>(R.id.default_product_price_info).text =
                getString(R.string.subscribe_activity_start_trial_price_text,
                    "$2.99")

            // 省钱助手标题：立即开通
            findViewById<TextView>(R.id.money_saving_assistant_title).setText(R.string.subscribe_activity_buy_now_text)
            // 默认省钱助手 $0.09
            findViewById<TextView>(R.id.money_saving_assistant_price_info).text =
                getString(R.string.subscribe_activity_start_trial_daily_expenses_text,
                    "$0.09")
            // 默认省钱提示
            findViewById<TextView>(R.id.money_saving_tips).setText(R.string.subscribe_activity_start_show_money_saving_tips)

            ViewVisibilityUtils.show(findViewById<TextView>(R.id.money_saving_tips))

            StatisticsLogger.logEvent("vip_sub_guide_defalut_trail")
        } else {
            // 标题：升级
            findViewById<TextView>(R.id.default_product_title).setText(R.string.subscribe_activity_upgrade_tips)
            // 默认价格 $2.99
            findViewById<TextView>(R.id.default_product_price_info).text =
                getString(R.string.subscribe_activity_upgrade_price_text,
                    "$2.99")

            // 省钱助手标题：原价 $2.99
            findViewById<TextView>(R.id.money_saving_assistant_title).text =
                getString(R.string.subscribe_activity_original_price_text,
                    "$2.99")
            // 默认省钱助手 $0.09
            findViewById<TextView>(R.id.money_saving_assistant_price_info).text =
                getString(R.string.subscribe_activity_upgrade_daily_expenses_text,
                    "$0.09")
            // 默认省钱提示 50%
            findViewById<TextView>(R.id.money_saving_tips).text =
                getString(R.string.subscribe_activity_money_saving_tips, "50%")

            ViewVisibilityUtils.show(findViewById<TextView>(R.id.money_saving_tips))

            StatisticsLogger.logEvent("vip_sub_guide_defalut_upgrade_premium")
        }
    }

    private fun setViewData(productInfo: ProductInfoResponse) {
        // 价格计算
        val currency = productInfo.googleCurrency
        val avgPriceStr = PriceFormatter.formatAmount(productInfo.googleAvgPrice)
        val priceWithUnit = PriceFormatter.withCurrency(currency, avgPriceStr)
        // A duration of 0 is treated as 1 so the division below never divides by zero.
        val duration = if (productInfo.duration == 0) 1 else productInfo.duration
        // The price is divided by 100 and spread over duration × 30, giving the figure used in the
        // daily-expenses string; e.g. googleAvgPrice 299 with duration 1 gives 299 / 100 / 30 ≈
        // 0.0997.
        val avgMonthPrice = productInfo.googleAvgPrice / 100.0f / (duration * 30.0f)
        val priceText = PriceFormatter.formatMonthlyPrice(currency, avgMonthPrice)
        val dailyPriceWithUnit = PriceFormatter.withCurrency(currency, priceText)

        // The trial layout needs both account-level trial eligibility and a product whose canTrial
        // is 1; if either fails, the upgrade layout is used.
        if (VipManager.isTrialEligible() && productInfo.canTrial == 1) {
            findViewById<TextView>(R.id.default_product_title).setText(R.string.subscribe_activity_start_trial_text)
            findViewById<TextView>(R.id.default_product_price_info).text =
                    getString(R.string.subscribe_activity_start_trial_price_text, priceWithUnit)

            findViewById<TextView>(R.id.money_saving_assistant_title).setText(R.string.subscribe_activity_buy_now_text)
            findViewById<TextView>(R.id.money_saving_assistant_price_info).text =
                    getString(R.string.subscribe_activity_start_trial_daily_expenses_text, dailyPriceWithUnit)

            findViewById<TextView>(R.id.money_saving_tips).setText(R.string.subscribe_activity_start_show_money_saving_tips)
            ViewVisibilityUtils.show(findViewById<TextView>(R.id.money_saving_tips))

            StatisticsLogger.logEvent("vip_sub_guide_trail")
        } else {
            findViewById<TextView>(R.id.default_product_title).setText(R.string.subscribe_activity_upgrade_tips)
            findViewById<TextView>(R.id.default_product_price_info).text =
                    getString(R.string.subscribe_activity_upgrade_price_text, priceWithUnit)

            findViewById<TextView>(R.id.money_saving_assistant_title).text =
                    getString(R.string.subscribe_activity_original_price_text, priceWithUnit)
            findViewById<TextView>(R.id.money_saving_assistant_price_info).text =
                    getString(R.string.subscribe_activity_upgrade_daily_expenses_text, dailyPriceWithUnit)

            // googleOriginalPrice 为 0 时按 1 计算，防止除零
            val originalPrice = if (productInfo.googleOriginalPrice != 0.0) {
                productInfo.googleOriginalPrice
            } else {
                1.0
            }
            // Percentage saved against the original price, truncated toward zero by toInt: avg 150
            // against original 300 gives 50; avg 199 against 300 gives 33.67, shown as 33; with
            // original 0 the divisor is 1, so avg 150 gives -14900.
            val discountRate = (100.0 - 100.0 * productInfo.googleAvgPrice / originalPrice).toInt()
            findViewById<TextView>(R.id.money_saving_tips).text =
                    getString(R.string.subscribe_activity_money_saving_tips, "$discountRate%")
            // The tip is hidden whenever the discount is zero or negative, as in the zero-original
            // case above.
            ViewVisibilityUtils.setVisible(findViewById<TextView>(R.id.money_saving_tips), discountRate > 0)

            StatisticsLogger.logEvent("vip_sub_guide_upgrade_premium")
        }
    }

    private fun initViewPager() {
        val viewPager = findViewById<HorizontalScrollPage>(R.id.hpSubscribeItems).viewPager
        // A limit of three keeps every page of the three-page carousel alive at once.
        viewPager.offscreenPageLimit = 3
        // The 12dp page gap is converted to pixels and rounded; e.g. density 2.0 gives 24px.
        viewPager.pageMargin = (viewPager.context.resources.displayMetrics.density * 12).roundToInt()
        findViewById<HorizontalScrollPage>(R.id.hpSubscribeItems).registerLifecycleObserver(this)
        // Every page uses the same item layout; the array length sets the page count and also the
        // number of dots inflated below.
        val viewResIds = IntArray(itemPageTitleResIds.size) { R.layout.subscribe_activity_item_page_layout }

        // 每页一个指示点
        for (viewId in viewResIds) {
            // Each inflation attaches one dot to the indicator container, so the container ends up
            // with one child per page.
            LayoutInflater.from(this).inflate(R.layout.dot_layout, findViewById(R.id.indicate_dot_container), true)
        }

        findViewById<HorizontalScrollPage>(R.id.hpSubscribeItems).mItemSelectedListener =
            object : HorizontalScrollPage.OnItemSelectedListener {
                override fun onItemSelected(position: Int, view: View?, postToVpCenter: Int) {
                    val dotCount = findViewById<LinearLayout>(R.id.indicate_dot_container).childCount
                    // Only the dot whose index equals the selected position ends up selected; all
                    // others are cleared.
                    for (i in 0..dotCount) {
                        findViewById<LinearLayout>(R.id.indicate_dot_container).getChildAt(i)?.isSelected = i == position
                    }
                }
            }
        // The binder receives each inflated page and its position, which indexes the three
        // parallel arrays to fill the title, description and image.
        findViewById<HorizontalScrollPage>(R.id.hpSubscribeItems).setViewResource(viewResIds) { view, position ->
            view.findViewById<TextView>(R.id.subscribe_activity_item_layout_title_text).setText(
                    itemPageTitleResIds[position]
            )
            view.findViewById<TextView>(R.id.subscribe_activity_item_layout_info_text).setText(
                    itemPageInfoResIds[position]
            )
            GlideImageLoader.getInstance().displayImage(
                itemPageImgResUrls[position],
                view.findViewById<ImageView>(R.id.subscribe_activity_item_layout_image))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initEvent() {
        // 右边按钮，点击进入首页|教程页
        findViewById<CommonTitleBar>(R.id.commonTitleBar).setRightClickListener { view ->
            if (intent.getBooleanExtra("need_show_new_user_course", false)) {
                // Callers that set the boolean extra need_show_new_user_course get the tutorial
                // with source new_user; otherwise the main screen opens.
                TutorialActivity.start(this, "new_user")
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            // The guide finishes in either branch, so back navigation does not return to it.
            finish()

            StatisticsLogger.logClickEvent("vip_sub_guide_skip_click")
        }

        // 立即开通
        findViewById<TextView>(R.id.money_saving_assistant_title).setOnClickListener { view ->
            startPay()

            StatisticsLogger.logClickEvent("vip_sub_guide_buy_click")
        }

        // 打开自动续订协议
        findViewById<TextView>(R.id.product_automatic_agreement).setOnClickListener { view ->
            AgreementActivity.showAutomaticPaymentAgreement(this)

            StatisticsLogger.logClickEvent("vip_sub_guide_automatic_agreement_click")
        }

        // 打开会员协议
        findViewById<TextView>(R.id.product_user_agreement).setOnClickListener { view ->
            startActivity(Intent(this, AgreementActivity::class.java))

            StatisticsLogger.logClickEvent("vip_sub_guide_user_agreement_click")
        }
    }

    private fun startPay() {
        // Falls back to a default product when nothing is cached, so the buy button also works on
        // the default-price screen; a blank product id or store id ends the call with no feedback.
        val productInfo = VipManager.cachedProductInfo() ?: DefaultProductFactory.createDefaultProduct()
        val productId = productInfo.productId
        val googleProductId = productInfo.googleProductId
        if (productId.isNullOrBlank() || googleProductId.isNullOrBlank()) return

        // A product already marked as auto-renewing is refused with an error toast before any
        // payment starts.
        if (productInfo.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.product_toast_error_text)
            return
        }

        // The buy title stays disabled for the whole payment to block repeat taps; only the
        // failure branch below turns it back on.
        findViewById<TextView>(R.id.money_saving_assistant_title).isEnabled = false
        // Source code 15 goes into the request and, as a string, into every result event.
        val from = 15
        // The activity is passed through a WeakReference, and canAutoRenew equal to 1 becomes the
        // request's boolean flag.
        val request = PayRequest(
            WeakReference(this),
            productId,
            googleProductId,
            productInfo.canAutoRenew == 1,
            from.toString(),
            LoginUtils.getLoginInfo(AccountManager.AccountSession, this)
        )
        // The result LiveData is observed with this activity as owner, so callbacks stop once it
        // is destroyed; each emitted result logs success or failure, then a product event.
        ActivityExtensions.getViewModel(this, PayViewModel::class.java)
            .pay(request).observe(this) { result ->
                if (result.isSuccess) {
                    ToastUtils.showToast(R.string.subscribe_activity_toast_buy_success_text)

                    StatisticsLogger.logEventWithParams("vip_buy_guide_dialog_pay_success", from.toString())
                } else {
                    // Only this branch re-enables the button, which lets the user retry; the
                    // failure event carries the source, code and message.
                    findViewById<TextView>(R.id.money_saving_assistant_title).isEnabled = true
                    ToastUtils.showToastText(result.msg)

                    StatisticsLogger.logEventWithParams("vip_buy_guide_dialog_pay_failed",
                        from.toString(), result.code.toString(), result.msg)
                }

                // 使用默认商品时单独打点
                if (productInfo == DefaultProductFactory.createDefaultProduct()) {
                    // The product used is compared with a newly created default product via == to
                    // choose between the default-product event and the per-product event keyed by
                    // googleProductId.
                    StatisticsLogger.logClickEvent("vip_sub_buy_dufault_product")
                } else {
                    StatisticsLogger.logProductEvent("vip_sub_buy_product", productInfo.googleProductId)
                }
            }
    }
    /**
     * Exceptions thrown by the superclass during post-create are passed to
     * GaeaExceptionCatcher.handler instead of propagating; onPostResume below does the same.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (th: Throwable) {
            GaeaExceptionCatcher.handler(th)
        }
    }
}

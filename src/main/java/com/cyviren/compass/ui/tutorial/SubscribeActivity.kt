/*
 * Shows a subscription guide screen with a swipeable carousel of membership benefits, a price
 * panel and a subscribe button that starts a purchase. initView builds the carousel first. It then
 * fills the price panel from fixed fallback strings or from the recommended product, and redraws
 * the panel once store prices come back. initEvent wires the skip, subscribe and agreement taps.
 * The subscribe tap runs startPay, which builds a VipSeller and observes the purchase result from
 * VipBuyViewModel. Page views and clicks are reported to StatisticsReporter throughout, and the
 * post-create and post-resume calls send their exceptions to GaeaExceptionCatcher.
 */
package com.cyviren.compass.ui.tutorial

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.torsavio.united.international.pay.PurchaseProduct
import com.torsavio.united.widget.HorizontalScrollPage
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.extension.activityViewModel
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.AgreementActivity
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.formatLocalizedPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPrice
import com.cyviren.compass.vip.domain.job.server.response.formatPriceNumber
import com.cyviren.compass.vip.model.ProductDefaults
import com.cyviren.compass.vip.model.VipSeller
import com.cyviren.compass.vip.ui.buy.VipBuyViewModel
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_subscribe.*

class SubscribeActivity : BaseActivity() {

    // Carousel page titles; this array's size sets the page count and the number of indicator dots
    // in initViewPager, and the info and image arrays are read with the same position, so all
    // three must keep the same length.
    private val itemPageTitleResIds: Array<Int> = arrayOf(
        R.string.subscribe_page_one_title,
        R.string.subscribe_page_two_title,
        R.string.subscribe_page_three_title
    )

    private val itemPageInfoResIds: Array<Int> = arrayOf(
        R.string.subscribe_page_one_info,
        R.string.subscribe_page_two_info,
        R.string.subscribe_page_three_info
    )

    // Banner image URLs, built from the configured CDN host when the activity is created; page
    // position i shows the image at index i.
    private val itemPageImgResUrls: Array<String> = arrayOf(
        AppConfig.cdnHost() + "/moder_cdn_resource/vip_right_video_auto_back.webp",
        AppConfig.cdnHost() + "/moder_cdn_resource/vip_right_download_high.webp",
        AppConfig.cdnHost() + "/moder_cdn_resource/vip_right_safe_box.webp"
    )

    private val priceFormat by lazy { DecimalFormat("#.##") }

    private val loadingDialog by lazy { LoadingDialog.build(this, getString(R.string.loading)) }

    override fun getLayoutId(): Int = R.layout.activity_subscribe

    // The carousel is set up before the price panel, and the panel is drawn once right away and
    // may be drawn again when the store price query answers.
    override fun initView() {
        titlebar.setRightTxtColor(R.color.color_8E8E8E)

        initViewPager()

        // 自动续费协议下划线
        tvAutomaticTerms.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvAgreementInfo.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        // With no recommended product the panel shows fixed fallback prices; otherwise it is drawn
        // at once from the product's current values and then refreshed after the store price
        // query.
        val recommendedProduct = VipInfoManager.getRecommendedProduct()
        if (recommendedProduct == null) {
            initDefaultViewData()
        } else {
            setViewData(recommendedProduct)
            // 更新价格信息
            VipInfoManager.queryGooglePrices(this, listOf(PurchaseProduct(
                recommendedProduct.googleProductId, recommendedProduct.canAutoRenew == 1
            ))) {
                // An empty price list leaves the product unchanged, yet the panel is still
                // redrawn; with a result, updatePrice applies the first price to the product
                // before the redraw.
                it.firstOrNull()?.let { price -> recommendedProduct.updatePrice(price) }
                setViewData(recommendedProduct)
            }
        }

        StatisticsReporter.reportPageView("vip_sub_guide_pv")
        ClientMonitorEvent("monitor_home_dialog_vip_sub_guide_v2")
            .send(this)
    }

    // Fallback used when no product is known: every price is a fixed literal string rather than a
    // formatted store price, the tag is shown in both branches, and the branch depends only on
    // whether a trial is available.
    private fun initDefaultViewData() {
        if (VipInfoManager.isTrialAvailable()) {
            // 超级会员+试用
            tv7DayFreeUse.setText(R.string.vip_subscribe_free_use)
            tv7DayFreeUseInfo.text = getString(R.string.vip_subscribe_use_day_info, "$2.99")
            tvSubscribe.setText(R.string.subscribe)
            tvSubscribeInfo.text = getString(R.string.vip_subscribe_day_info, "$0.09")
            tvTag.setText(R.string.vip_subscribe_price_tag)
            ViewUtils.show(tvTag)

            StatisticsReporter.reportPageView("vip_sub_guide_defalut_trail")
        } else {
            // 升级至超级会员
            tv7DayFreeUse.setText(R.string.vip_subscribe_upgrade)
            tv7DayFreeUseInfo.text = getString(R.string.vip_subscribe_upgrade_day_info, "$2.99")
            tvSubscribe.text =
                getString(R.string.vip_subscribe_title_for_month_subscribe, "$2.99")
            tvSubscribeInfo.text = getString(R.string.vip_subscribe_money_info, "$0.09")
            tvTag.text = getString(R.string.vip_subscribe_original_loss_price, "50%")
            ViewUtils.show(tvTag)
            StatisticsReporter.reportPageView("vip_sub_guide_defalut_upgrade_premium")
        }
    }

    // Fills the price panel from one product. formatPrice is the localized average price, and day
    // divides that average by 100 and by duration times 30, with a zero duration counted as 1. For
    // example, googleAvgPrice 299 and duration 1 give 299 / 100 / 30 ≈ 0.0997 before formatting.
    // The trial layout is used only when a trial is available and the product also allows one.
    private fun setViewData(productInfo: ProductInfoResponse) {
        val formatPrice = formatLocalizedPrice(
            productInfo.googleCurrency, formatPriceNumber(productInfo.googleAvgPrice)
        )
        val days = productInfo.duration.takeIf { it != 0 } ?: 1
        val average = formatPrice(
            productInfo.googleCurrency,
            productInfo.googleAvgPrice / 100f / (days * 30f)
        )
        val day = formatLocalizedPrice(
            productInfo.googleCurrency, average
        )
        if (VipInfoManager.isTrialAvailable() && productInfo.canTrial == 1) {
            // 超级会员+试用
            tv7DayFreeUse.setText(R.string.vip_subscribe_free_use)
            tv7DayFreeUseInfo.text = getString(R.string.vip_subscribe_use_day_info, formatPrice)
            tvSubscribe.setText(R.string.subscribe)
            tvSubscribeInfo.text = getString(R.string.vip_subscribe_day_info, day)
            tvTag.setText(R.string.vip_subscribe_price_tag)
            ViewUtils.show(tvTag)

            StatisticsReporter.reportPageView("vip_sub_guide_trail")
        } else {
            // 升级至超级会员
            tv7DayFreeUse.setText(R.string.vip_subscribe_upgrade)
            tv7DayFreeUseInfo.text = getString(R.string.vip_subscribe_upgrade_day_info, formatPrice)
            tvSubscribe.text = getString(
                R.string.vip_subscribe_title_for_month_subscribe, formatPrice
            )
            tvSubscribeInfo.text = getString(R.string.vip_subscribe_money_info, day)
            // A zero original price is replaced by 1.0 so the division cannot be by zero. For
            // example, average 150 and original 300 give 100 - 50 = 50, shown as "50%". toInt
            // truncates toward zero, and the tag is hidden when the result is zero or negative.
            val originalPrice = if (productInfo.googleOriginalPrice == 0.0) 1.0 else
                productInfo.googleOriginalPrice
            val discountPercent = (100 - ((productInfo.googleAvgPrice * 100) / originalPrice)).toInt()
            tvTag.text = getString(R.string.vip_subscribe_original_loss_price, "$discountPercent%")
            ViewUtils.setVisible(tvTag, discountPercent > 0)

            StatisticsReporter.reportPageView("vip_sub_guide_upgrade_premium")
        }
    }

    override fun initEvent() {
        // Skip goes to the tutorial when the launching intent asked for it and to the main screen
        // otherwise, then finishes this screen so Back does not return here.
        titlebar.setRightClickListener {
            if (intent.getBooleanExtra("need_show_new_user_course", false)) {
                // 引导
                TutorialActivity.launch(this@SubscribeActivity, "new_user")
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
            StatisticsReporter.reportClick("vip_sub_guide_skip_click")
        }

        tvSubscribe.setOnClickListener {
            startPay()
            StatisticsReporter.reportClick("vip_sub_guide_buy_click")
        }

        tvAutomaticTerms.setOnClickListener {
            AgreementActivity.showAutomaticPaymentAgreement(this)
            StatisticsReporter.reportClick("vip_sub_guide_automatic_agreement_click")
        }

        tvAgreementInfo.setOnClickListener {
            startActivity(Intent(this, AgreementActivity::class.java))
            StatisticsReporter.reportClick("vip_sub_guide_user_agreement_click")
        }
    }

    /**
     * 开始购买流程
     */
    private fun startPay() {
        // Uses the recommended product, or the default one when none is loaded. If either ID is
        // missing the tap does nothing, and a product already set to auto-renew only shows a
        // toast.
        val productInfo = VipInfoManager.getRecommendedProduct() ?: ProductDefaults.getDefaultProduct()
        val productId = productInfo.productId
        val googleProductId = productInfo.googleProductId
        if (productId.isNullOrBlank() || googleProductId.isNullOrBlank()) {
            return
        }
        // 已经订阅则提示后返回
        if (productInfo.isAutoRenew == 1) {
            ToastUtils.showToast(R.string.subscribe_already_text)
            return
        }

        // The button stays disabled until a result arrives and is re-enabled only in the
        // non-retryable branch below, which blocks repeat taps while a purchase is running.
        tvSubscribe.isEnabled = false

        val payParams = buildCommonParameters(
            account = Account,
            context = this
        )
        // The activity is held through a WeakReference so the seller does not keep it alive;
        // seller type 15 is the same value sent with the status reports below.
        val seller = VipSeller(
            contextRef = WeakReference(this),
            productId = productId,
            googleProductId = googleProductId,
            autoRenew = productInfo.canAutoRenew == 1,
            sellerType = 15.toString(),
            payParams = payParams
        )
        // The purchase result is observed with this activity as the lifecycle owner.
        activityViewModel(VipBuyViewModel::class.java).buy(seller)
            .observe(this) {
                if (it.isPayRetryable()) {
                    ToastUtils.showToast(R.string.pay_error_try_later)
                    StatisticsReporter.reportStatus(
                        "vip_buy_guide_dialog_pay_success", 15.toString()
                    )
                } else {
                    tvSubscribe.isEnabled = true
                    ToastUtils.showToast(it.msg)
                    StatisticsReporter.reportStatus(
                        "vip_buy_guide_dialog_pay_failed", 15.toString(), it.code.toString(), it.msg
                    )
                }
                // Equality with the default product decides which purchase event is reported; the
                // store product ID is sent only for a non-default product.
                if (productInfo == ProductDefaults.getDefaultProduct()) {
                    StatisticsReporter.reportClick("vip_sub_buy_dufault_product")
                } else {
                    StatisticsReporter.reportProduct(
                        "vip_sub_buy_product",
                        productInfo.googleProductId
                    )
                }
            }
    }

    // Builds one page per title and one indicator dot per page, then binds each page's text and
    // image by its position.
    private fun initViewPager() {
        scrollPage.viewPager.apply {
            // A limit of 3 keeps all three pages alive off screen. The margin converts 12 dp to
            // pixels, so a density of 2.75 gives 33 px.
            offscreenPageLimit = 3
            pageMargin = context.resources.displayMetrics.run {
                (12.0f * density).roundToInt()
            }
        }
        scrollPage.registerLifecycleObserver(this@SubscribeActivity)
        val itemPageIds = IntArray(itemPageTitleResIds.size)
        // Every page uses the same item layout; only the content bound to it differs.
        for (index in itemPageIds.indices) {
            itemPageIds[index] = R.layout.item_subscribe
        }

        for (index in itemPageIds.indices) {
            // attachToRoot is true, so each dot is added straight into banner_indicator in page
            // order, which makes a child's index equal its page position.
            LayoutInflater.from(this@SubscribeActivity)
                .inflate(R.layout.subscribe_guide_indicator, banner_indicator, true)
        }

        scrollPage.setMItemSelectedListener(object : HorizontalScrollPage.OnItemSelectedListener {
            override fun onItemSelected(position: Int, view: View?, page: Int) {
                banner_indicator.childCount.let {
                    // The range is inclusive, so it also reaches index childCount, where
                    // getChildAt returns null and the safe call skips it; only the dot whose index
                    // equals position is selected.
                    for (index in 0..it) {
                        banner_indicator.getChildAt(index)
                            ?.let { child -> child.isSelected = index == position }
                    }
                }
            }
        })

        // The binder receives each page view with its position, which indexes the title, info and
        // image arrays.
        scrollPage.setViewResource(itemPageIds) { view, position ->
            view.findViewById<TextView>(R.id.tvTitle)
                .setText(itemPageTitleResIds[position])
            view.findViewById<TextView>(R.id.tvInfo)
                .setText(itemPageInfoResIds[position])
            GlideImageLoader.getInstance().loadImageSimple(
                itemPageImgResUrls[position],
                view.findViewById<ImageView>(R.id.ivBanner)
            )
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // An exception thrown by the superclass here is passed to GaeaExceptionCatcher instead of
        // propagating out of the lifecycle callback.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        // Same guard as onPostCreate, applied to the post-resume step.
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}

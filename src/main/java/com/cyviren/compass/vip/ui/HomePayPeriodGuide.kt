/*
 * Adds a bottom-anchored hint card to a CoordinatorLayout at most once per instance, offering a
 * pay action. When the registered country is RU, the config flag disallows Google Pay and a grace
 * title is configured, the card's title, info and button texts come from config strings instead of
 * the layout. Closing the card and tapping pay both remove it and bump a stored show counter.
 * Paying opens either a web page or the VIP page, chosen by the same country and flag check, and
 * each show and confirm click is reported to statistics.
 */
package com.cyviren.compass.vip.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.VipInfoManager
import kotlin.math.roundToInt

internal class HomePayPeriodGuide {

    /**
     * Set before the card is added and never cleared, so this instance shows nothing again even
     * after the card is closed.
     */
    private var guideShown = false

    /**
     * Evaluated once, on first access, so later config changes are not seen by this instance.
     */
    private val needResetTxt by lazy {
        val registerCountry = VipInfoManager.getRegisterCountryName()
        val canUseGooglePay = ConfigManager2.getInstance().getBoolean("russia_can_use_google_pay")
        "RU".equals(registerCountry, ignoreCase = true) && !canUseGooglePay
    }

    private val graceTitle by lazy { ConfigManager2.getInstance().getString("russia_grace_card_title") }

    private fun recordShowTimes() {
        // Reads the stored count (1 when absent) and writes it back plus one, so the first
        // recorded close stores 2.
        ConfigManager3.getInstance().run { putInt("key_google_pay_grace_tips_show_times", getInt("key_google_pay_grace_tips_show_times", 1)+1) }
    }

    fun show(activity: FragmentActivity, rootView: CoordinatorLayout) {
        if (guideShown || activity.isFinishing) {
            return
        }

        guideShown = true
        val view = View.inflate(activity, R.layout.vip_pay_period_hint, null)
        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        // Converts 50 dp to pixels, e.g. density 2.75 gives 137.5, rounded to 138 px.
        params.bottomMargin = (activity.resources.displayMetrics.density * 50).roundToInt()
        rootView.addView(view, params)

        val payBtnView = view.findViewById<TextView>(R.id.tvPay)
        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        // Texts are replaced only when a grace title exists, while the pay branch below checks
        // needResetTxt alone.
        if (needResetTxt && !TextUtils.isEmpty(graceTitle)) {
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            val tvInfo = view.findViewById<TextView>(R.id.tvInfo)
            tvTitle.text = graceTitle
            tvInfo.text = ConfigManager2.getInstance().getString("russia_grace_card_info")
            payBtnView.text = ConfigManager2.getInstance().getString("russia_grace_confirm_txt")
        }
        // 消费点击事件，不传递给下层视图
        view.setOnClickListener { }
        closeView.setOnClickListener {
            rootView.removeView(view)
            recordShowTimes()
        }
        payBtnView.setOnClickListener {
            if (needResetTxt) {
                activity.startActivity(VipWebActivity.createIntent(activity, 20))
            } else {
                VipPageLauncher.launch(activity)
            }
            rootView.removeView(view)
            recordShowTimes()
            StatisticsReporter.reportClick("home_grace_card_confirm_click")
        }
        StatisticsReporter.reportShow("home_grace_card_show")
    }
}

/*
 * A bottom guide dialog that builds its title, optional description, label image and submit text
 * from int resource ids in its arguments, and opens the VIP web page on submit for users who are
 * not VIP. createInstance writes the arguments, and initView reads them back once the view exists.
 * initView also reports the optional view event and wires both buttons. Every way out ends in
 * onDismiss, which sends result 200 and calls selfFinish.
 */
package com.cyviren.compass.vip.scene.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.VipWebActivity
import kotlin.math.roundToInt

class NormalBottomGuideDialog : BaseBusinessGuideDialog() {

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Without arguments nothing is bound, not even the button listeners.
        val bundle = arguments ?: return
        requireView().findViewById<TextView>(R.id.tv_title).setText(bundle.getInt("title_res"))
        val descRes = bundle.getInt("desc_res")
        // getInt returns 0 when the key is missing or holds no int, so a null descRes also lands
        // here. With the description hidden, the title gets 38dp above and 12dp below, e.g. 114px
        // and 36px at density 3.
        if (descRes == 0) {
            requireView().findViewById<TextView>(R.id.tv_desc).hide()
            (requireView().findViewById<TextView>(R.id.tv_title).layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                params.topMargin =
                    (38f * requireView().findViewById<TextView>(R.id.tv_desc).context.resources.displayMetrics.density).roundToInt()
                params.bottomMargin =
                    (12f * requireView().findViewById<TextView>(R.id.tv_desc).context.resources.displayMetrics.density).roundToInt()
                requireView().findViewById<TextView>(R.id.tv_title).layoutParams = params
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_desc).setText(descRes)
            requireView().findViewById<TextView>(R.id.tv_desc).show()
        }
        val labelTxt = bundle.getInt("label_txt")
        // A value of 0 keeps the layout's own image, and the same rule holds for submitTxt below.
        if (labelTxt != 0) {
            requireView().findViewById<ImageView>(R.id.iv_label).setImageResource(labelTxt)
        }
        val submitTxt = bundle.getInt("submit_txt")
        if (submitTxt != 0) {
            requireView().findViewById<TextView>(R.id.tv_submit).setText(submitTxt)
        }
        // The dialog closes first. VIP users only get the close, and the action event, when given,
        // is reported in both cases.
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            dismiss()
            if (!VipInfoManager.isVip()) {
                activity?.let { activity ->
                    activity.startActivity(
                        VipWebActivity.createIntent(
                            activity, bundle.getInt("from")
                        )
                    )
                }
            }
            bundle.getString("action_event")?.let { event -> StatisticsReporter.reportActionEvent(event) }
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        bundle.getString("view_event")?.let { event -> StatisticsReporter.reportViewEvent(event) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // dismissAllowingStateLoss is wrapped so that any exception it throws is caught here
        // instead of leaving onCancel.
        runCatching {
            dismissAllowingStateLoss()
        }.onFailure { e ->
            e.e()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Result 200 goes out on every dismiss: after a submit as well as after a close or cancel.
        resultReceiver?.send(200, Bundle.EMPTY)
        selfFinish()
    }

    override fun getDialogStyle(): Int {
        return STYLE_NO_TITLE
    }

    override fun getLayoutId(): Int {
        return R.layout.vip_layput_normal_bottom
    }

    companion object {
        fun createInstance(
            titleRes: Int,
            descRes: Int?,
            submitTxt: Int = 0,
            icon: Int = 0,
            statisticFatherName: String? = null,
            statisticShowFatherName: String? = null,
            businessId: Int,
            bundle: Bundle?,
        ): NormalBottomGuideDialog {
            return NormalBottomGuideDialog().apply {
                arguments = Bundle {
                    "title_res" - titleRes
                    "desc_res" - descRes
                    "submit_txt" - submitTxt
                    "label_txt" - icon
                    "action_event" - statisticFatherName
                    "view_event" - statisticShowFatherName
                    "from" - businessId
                }.apply {
                    // putAll runs after the named keys, so an extra that uses the same key, e.g.
                    // "from", replaces the factory value.
                    bundle?.let { extra -> putAll(extra) }
                }
            }
        }
    }

}

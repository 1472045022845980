/*
 * Bottom guide dialog whose texts, images and analytics event names all come from the arguments
 * bundle built by create. initView reads those keys back, hides or fills in the description, wires
 * up the submit and close buttons, and logs the view event each time it runs. The submit button
 * closes the dialog and opens VipWebActivity with the "from" value only for users who are not VIP.
 * Every dismissal sends result code 200 to the base class's resultReceiver and then calls
 * selfFinish.
 */
package com.jaldevel.drive.vip.scene.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible

import kotlin.math.roundToInt

class NormalBottomGuideDialog : BaseBusinessGuideDialog() {

    override fun getDialogStyle(): Int {
        return androidx.fragment.app.DialogFragment.STYLE_NO_TITLE
    }

    override fun getLayoutId(): Int {
        return R.layout.biz_guide_diaolog_normal_layout
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Without arguments, the layout keeps its defaults and no click listeners are set.
        val args = arguments ?: return
        requireView().findViewById<TextView>(R.id.tvTitle).setText(args.getInt("title_res"))
        val descContentId = args.getInt("desc_res")
        // A zero desc_res means there is no description, so its view is hidden and the title
        // margins are widened to fill the space.
        if (descContentId == 0) {
            val tvDesc = requireView().findViewById<TextView>(R.id.tv_desc)
            tvDesc.gone()
            // 如果文案为空，则修改标题也即文案的margin
            val lp = requireView().findViewById<TextView>(R.id.tvTitle).layoutParams
            (lp as? LinearLayout.LayoutParams)?.apply {
                // The 38 and 12 are dp values converted to pixels by screen density; at a density
                // of 3.0 that gives 114 px on top and 36 px below.
                topMargin = (38 * requireView().findViewById<TextView>(R.id.tv_desc).context.resources.displayMetrics.density).roundToInt()
                bottomMargin = (12 * requireView().findViewById<TextView>(R.id.tv_desc).context.resources.displayMetrics.density).roundToInt()
                requireView().findViewById<TextView>(R.id.tvTitle).layoutParams = this
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_desc).setText(descContentId)
            requireView().findViewById<TextView>(R.id.tv_desc).visible()
        }
        val label = args.getInt("label_txt")
        // Zero means no label image or submit text was given, so the layout keeps its own image or
        // text.
        if (label != 0) {
            requireView().findViewById<ImageView>(R.id.ivLabel).setImageResource(label)
        }
        val submitTxt = args.getInt("submit_txt")
        if (submitTxt != 0) {
            requireView().findViewById<TextView>(R.id.tvSubmit).setText(submitTxt)
        }
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // Dismissing first still leads to onDismiss, so code 200 is sent even when the user
            // taps submit.
            this.dismiss()
            if (!VipManager.isVip()) {
                activity?.let { activity ->
                    activity.startActivity(VipWebActivity.newIntent(activity, args.getInt("from")))
                }
            }
            // The action event is logged whether or not the VIP page was opened.
            args.getString("action_event")?.let { StatisticsLogger.logActionEvent(it) }
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            this.dismiss()
        }
        args.getString("view_event")?.let { StatisticsLogger.logViewEvent(it) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        kotlin.runCatching {
            // runCatching stops a failure in dismissAllowingStateLoss from crashing; the throwable
            // is handed to the e() extension instead.
            dismissAllowingStateLoss()
        }.onFailure {
            it.e()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resultReceiver?.send(200, Bundle.EMPTY)
        selfFinish()
    }

    companion object {
        /**
         * extra is merged after the fixed keys, so any of its entries with the same names replace
         * them.
         */
        fun create(
            titleRes: Int,
            descRes: Int?,
            submitTxt: Int = 0,
            labelTxt: Int = 0,
            actionEvent: String? = null,
            viewEvent: String? = null,
            from: Int,
            extra: Bundle?
        ): NormalBottomGuideDialog {
            val dialog = NormalBottomGuideDialog()
            val bundle = Bundle {
                "title_res" - titleRes
                "desc_res" - descRes
                "submit_txt" - submitTxt
                "label_txt" - labelTxt
                "action_event" - actionEvent
                "view_event" - viewEvent
                "from" - from
            }
            extra?.let { bundle.putAll(it) }
            dialog.arguments = bundle
            return dialog
        }
    }

}

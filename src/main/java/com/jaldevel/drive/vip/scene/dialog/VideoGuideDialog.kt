/*
 * Full-screen video guide dialog whose title, submit text and "from" value come from the arguments
 * set by create. Submit sets isSubmit, runs onPurchaseClick, sends result 100, dismisses, and
 * opens VipWebActivity. Every other way out sends 200 from onDismiss. isSubmit keeps a single
 * dismissal from reporting both codes.
 */
package com.jaldevel.drive.vip.scene.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jaldevel.drive.vip.R
import com.jaldevel.drive.vip.ui.VipWebActivity
import com.torsavio.kotlin.extension.Bundle

open class VideoGuideDialog : BaseBusinessGuideDialog() {

    /**
     * Set by the host; it runs before result 100 is sent, and by default it does nothing.
     */
    var onPurchaseClick: () -> Unit = {}

    private var isSubmit = false

    override fun getLayoutId(): Int {
        return R.layout.biz_guide_video_dialog_layout
    }

    override fun initView(rootView: View) {
        val args = arguments ?: return
        requireView().findViewById<TextView>(R.id.tvTitle).setText(args.getInt("title_res"))
        requireView().findViewById<TextView>(R.id.tvSubmitText).setText(args.getInt("submit_txt"))
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // Set before dismiss so that when onDismiss runs, it skips the 200 result.
            isSubmit = true
            onPurchaseClick()
            resultReceiver?.send(100, Bundle.EMPTY)
            this.dismiss()
            activity?.let {
                it.startActivity(VipWebActivity.newIntent(activity ?: return@let, args.getInt("from")))
            }
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // onDismiss sends 200, because isSubmit is false.
            this.dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onDismiss sends 200.
        dismiss()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        selfFinish()
        if (!isSubmit) {
            resultReceiver?.send(200, Bundle.EMPTY)
        }
    }

    override fun fullScreen(): Boolean {
        return true
    }

    companion object {
        fun create(titleRes: Int, submitTxt: Int, from: Int, extra: Bundle?): VideoGuideDialog {
            val dialog = VideoGuideDialog()
            // Entries in extra are added after the three fixed keys and replace any with the same
            // name.
            val bundle = Bundle {
                "title_res" - titleRes
                "submit_txt" - submitTxt
                "from" - from
            }
            extra?.let {
                bundle.putAll(it)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

}

/*
 * A full-screen video guide dialog with a title, subtitle, purchase button and close button. Its
 * result receiver gets 100 when purchase is tapped and 200 when the dialog closes any other way.
 * The isSubmit flag links the click handler to onDismiss, so only one of the two codes is sent per
 * showing.
 */
package com.cyviren.compass.vip.scene.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Bundle
import com.cyviren.compass.vip.ui.VipWebActivity

open class VideoGuideDialog : BaseBusinessGuideDialog() {

    private var isSubmit = false
    /**
     * Held only in this instance, not in the arguments, and it does nothing by default.
     */
    private var onPurchaseClick: () -> Unit = {}

    /** Runs on a click on purchase, before the VIP page opens. */
    fun setOnPurchaseClick(listener: () -> Unit) {
        onPurchaseClick = listener
    }

    override fun initView(rootView: View?) {
        val bundle = arguments ?: return
        requireView().findViewById<TextView>(R.id.tv_title).setText(bundle.getInt("title_res"))
        // The submit_txt value is shown as the subtitle, not as the button text.
        requireView().findViewById<TextView>(R.id.tv_subtitle).setText(bundle.getInt("submit_txt"))
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Set before dismiss so that the onDismiss that follows skips the 200 result.
            isSubmit = true
            onPurchaseClick()
            resultReceiver?.send(100, Bundle.EMPTY)
            dismiss()
            // activity is read again after dismiss, and if it is null the VIP page is not opened.
            activity?.startActivity(
                VipWebActivity.createIntent(
                    activity ?: return@setOnClickListener,
                    bundle.getInt("from")
                )
            )

        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // onDismiss sends 200, because isSubmit is false.
            dismiss()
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

    override fun getLayoutId(): Int {
        return R.layout.vip_layout_video_guide
    }

    companion object {
        fun createInstance(
            titleRes: Int,
            submitTxt: Int,
            from: Int,
            extras: Bundle?,
        ): VideoGuideDialog {
            return VideoGuideDialog().apply {
                arguments = Bundle {
                    "title_res" - titleRes
                    "submit_txt" - submitTxt
                    "from" - from
                }.apply {
                    // Extras are added last, so a matching key overrides title_res, submit_txt or
                    // from.
                    extras?.let { extra -> putAll(extra) }
                }
            }
        }
    }

}

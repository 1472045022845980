/*
 * Runs a three-step guide dialog for network search, whose steps form a linked chain of GuideStyle
 * objects held in config. The builder's view callback captures the dialog's views, binds the
 * current step and wires the buttons. Confirm moves config to the next step and rebinds. The last
 * confirm, skip and close each persist the shown flag and dismiss the fragment returned by show.
 */
package com.cyviren.compass.network.search.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder

class NetSearchGuideFragment {

    /**
     * The callback assigns fields declared below it, so it relies on being invoked only after
     * construction finishes. Otherwise the null initializers of those fields would overwrite the
     * views.
     */
    private val dialogBuilder: DialogFragmentBuilder = DialogFragmentBuilder(
        R.layout.layout_all_network_search_guide,
        DialogFragmentBuilder.Theme.CENTER,
        { contentView, _ ->
            hintImage = contentView.findViewById(R.id.ivHint)
            hintInfo = contentView.findViewById(R.id.tvHintInfo)
            confirmText = contentView.findViewById(R.id.tvConfirm)
            skipText = contentView.findViewById(R.id.tvSkipGuide)
            closeImage = contentView.findViewById(R.id.ivClose)

            bindGuideContent()
            // Advance to the next guide step, or close on the last one
            confirmText?.setOnClickListener {
                val nextStep = config.nextStep
                if (nextStep != null) {
                    config = nextStep
                    bindGuideContent()
                } else {
                    markGuideShown()
                }
            }
            skipText?.setOnClickListener {
                markGuideShown()
            }
            closeImage?.setOnClickListener {
                markGuideShown()
            }
        }
    )

    private var hintImage: ImageView? = null
    private var hintInfo: TextView? = null
    private var confirmText: TextView? = null
    private var skipText: TextView? = null
    private var closeImage: ImageView? = null

    /**
     * Each step shows bgImgResUrl as the image, titleResId as the hint text and descResId as the
     * confirm label. config is never reset, so this instance resumes at whatever step it last
     * reached.
     */
    private var config = GuideStyle(
        guide1Url,
        R.string.all_network_search_guid_desc_1,
        R.string.next,
        GuideStyle(
            guide2Url,
            R.string.all_network_search_guid_desc_2,
            R.string.next,
            GuideStyle(
                guide3Url,
                R.string.all_network_search_guid_desc_3,
                R.string.all_network_search_guid_go,
            )
        )
    )

    private var dialogFragment: DialogFragment? = null

    class GuideStyle(
        val bgImgResUrl: String,
        val titleResId: Int,
        val descResId: Int,
        val nextStep: GuideStyle? = null
    )

    init {
        dialogBuilder.setCanceledOnTouchOutside(false)
    }

    /**
     * Skip, close and the last step's confirm all call this. The dismiss does nothing when show
     * has not yet stored a fragment.
     */
    private fun markGuideShown() {
        ConfigManager2.getInstance().putBoolean("has_show_net_search_guide_new", true)
        dialogFragment?.dismiss()
    }

    private fun bindGuideContent() {
        hintImage?.let {
            GlideImageLoader.getInstance().loadImageSimple(config.bgImgResUrl, it)
        }
        hintInfo?.setText(config.titleResId)
        confirmText?.setText(config.descResId)
        // Steps one and two show skip and hide close, and the third step, which has no nextStep,
        // swaps them.
        skipText?.run {
            ViewUtils.goneIf(this, config.nextStep == null)
        }
        closeImage?.run {
            ViewUtils.showIf(this, config.nextStep == null)
        }
    }

    fun show(activity: FragmentActivity) {
        dialogFragment = dialogBuilder.show2(activity)
    }
}

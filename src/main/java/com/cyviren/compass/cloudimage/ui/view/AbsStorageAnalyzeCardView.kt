/*
 * Base card that inflates one layout into itself, containing a label, a description, a data-info
 * line, an action button and a premium badge. Subclasses supply the initial texts and the click
 * action through abstract methods, then use the protected helpers to show, hide or retitle parts
 * later. The abstract methods are called inside init, while the superclass is still being
 * constructed, so subclass properties are not yet assigned when they run.
 */
package com.cyviren.compass.cloudimage.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils

abstract class AbsStorageAnalyzeCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    init {
        // Attaching to the root places the layout's children directly inside this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.analyze_card_view, this, true)

        findViewById<TextView>(R.id.label).text = labelText()
        findViewById<TextView>(R.id.description).text = descriptionText()
        findViewById<TextView>(R.id.button).text = buttonText()
        // The click listener is bound once here; enableButton only toggles whether clicks are
        // accepted.
        findViewById<TextView>(R.id.button).setOnClickListener {
            onButtonClick()
        }
    }

    protected fun enableButton(enabled: Boolean) {
        findViewById<TextView>(R.id.button).isEnabled = enabled
    }

    abstract fun labelText(): String
    abstract fun descriptionText(): String
    abstract fun buttonText(): String
    abstract fun onButtonClick()

    protected fun showDataInfoText() {
        ViewUtils.show(findViewById<TextView>(R.id.tv_data_info))
    }

    protected fun showButton() {
        ViewUtils.show(findViewById<TextView>(R.id.button))
    }

    protected fun hideDataInfoText() {
        ViewUtils.hide(findViewById<TextView>(R.id.tv_data_info))
        // The text is cleared as well, so showing the line again without setDataInfoText displays
        // nothing stale.
        findViewById<TextView>(R.id.tv_data_info).text = ""
    }

    protected fun setDataInfoText(dataInfo: String) {
        findViewById<TextView>(R.id.tv_data_info).text = dataInfo
    }

    protected fun hideButton() {
        ViewUtils.hide(findViewById<TextView>(R.id.button))
    }

    protected fun setLabelText(labelText: String) {
        findViewById<TextView>(R.id.label).text = labelText
    }

    protected fun setDescText(descText: String) {
        findViewById<TextView>(R.id.description).text = descText
    }

    /**
     * 显示或隐藏会员标识
     * @param condition 是否显示
     */
    fun showPremiumTag(condition: Boolean) {
        ViewUtils.setVisible(findViewById<ImageView>(R.id.iv_premium), condition)
    }
}

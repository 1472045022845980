/*
 * Base card for the storage analysis screen. The constructor inflates a shared card layout into
 * this view, fills its label, description and button from the abstract text methods, and sends
 * button clicks to onButtonClick. Subclasses then switch the card between states through the
 * protected helpers. Each helper looks up the same child ids every time and changes their text,
 * visibility or enabled state.
 */
package com.jaldevel.drive.cloudimage.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torsavio.united.widget.ViewVisibilityUtils

internal abstract class AbsStorageAnalyzeCardView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    /**
     * attachToRoot is true, so the layout's views become children of this view, and the
     * findViewById calls below find them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
            R.layout.layout_storage_analyze_card_content,
            this,
            true
        )
        // These abstract methods run inside the superclass constructor, before a subclass's own
        // property initializers. Implementations can use context but not the subclass's fields.
        findViewById<TextView>(R.id.label).text = labelText()
        findViewById<TextView>(R.id.description).text = descriptionText()
        findViewById<TextView>(R.id.button).text = buttonText()

        findViewById<TextView>(R.id.button)
            .setOnClickListener { onButtonClick() }
    }

    abstract fun labelText(): String

    abstract fun descriptionText(): String

    abstract fun buttonText(): String

    abstract fun onButtonClick()

    protected fun showDataInfoText() {
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.tv_data_info))
    }

    protected fun setDataInfoText(dataInfo: String) {
        findViewById<TextView>(R.id.tv_data_info).text = dataInfo
    }

    protected fun setLabelText(labelText: String) {
        findViewById<TextView>(R.id.label).text = labelText
    }

    protected fun setDescText(descText: String) {
        findViewById<TextView>(R.id.description).text = descText
    }

    /**
     * This also clears the text, so a later showDataInfoText shows an empty line until
     * setDataInfoText is called.
     */
    protected fun hideDataInfoText() {
        ViewVisibilityUtils.hide(findViewById<TextView>(R.id.tv_data_info))
        findViewById<TextView>(R.id.tv_data_info).text = ""
    }

    protected fun hideButton() {
        ViewVisibilityUtils.hide(findViewById<TextView>(R.id.button))
    }

    protected fun showButton() {
        ViewVisibilityUtils.show(findViewById<TextView>(R.id.button))
    }

    protected fun enableButton(enabled: Boolean) {
        findViewById<TextView>(R.id.button).isEnabled = enabled
    }

    fun showPremiumTag(condition: Boolean) {
        ViewVisibilityUtils.setVisible(findViewById<ImageView>(R.id.iv_premium), condition)
    }
}

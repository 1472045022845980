/*
 * Builds a settings row by inflating a layout into itself. The row holds a checkbox switch, a main
 * text, a secondary text and a bottom divider. Styled attributes decide whether the divider shows
 * and what the two texts say, and each text view is hidden when its text is null or empty.
 * Checkbox changes are passed to switchStatusListener, which can be swapped at any time because
 * the checkbox listener reads the current property on each change.
 */
package com.torsavio.united.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.valnetec.drive.R

class SettingItem(
    context: Context,
    attributeSet: AttributeSet?
    ) : FrameLayout(context, attributeSet) {

    val switch: CheckBox
    private val mainContent: TextView
    val secondContent: TextView
    private val bottomLine: View
    /**
     * This is called with the new state on every checked change, including changes made through
     * isSwitchOn, and does nothing by default.
     */
    var switchStatusListener: (Boolean) -> Unit = {}
    /**
     * This looks up the same checkbox as switch on every access.
     */
    var isSwitchOn: Boolean
        get() = findViewById<CheckBox>(R.id.cb_switch).isChecked
        set(check) {
            findViewById<CheckBox>(R.id.cb_switch).isChecked = check
        }

    init {
        // Inflation must come first, because every findViewById below searches this frame's
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_setting_item, this)
        switch = findViewById(R.id.cb_switch)
        mainContent = findViewById(R.id.tv_main_content)
        secondContent = findViewById(R.id.tv_sub_content)
        bottomLine = findViewById(R.id.view_bottom_line)
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SettingItem)
        with(typedArray) {
            // Attributes are read by index in R.styleable.SettingItem order. Index 0 is the
            // divider, hidden by default, and indices 1 and 2 are the main and secondary texts.
            ViewUtils.setVisible(findViewById(R.id.view_bottom_line), getBoolean(0, false))
            val mainText = getString(1)
            ViewUtils.setVisible(
                findViewById(R.id.tv_main_content),
                mainText?.isNotEmpty() == true
            )
            findViewById<TextView>(R.id.tv_main_content).text = mainText
            val secondText = getString(2)
            ViewUtils.setVisible(
                findViewById(R.id.tv_sub_content),
                secondText?.isNotEmpty() == true
            )
            findViewById<TextView>(R.id.tv_sub_content).text = secondText
            recycle()
        }
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { _, isChecked ->
            switchStatusListener(isChecked)
        }
    }

    constructor(context: Context) : this(context, null)
}

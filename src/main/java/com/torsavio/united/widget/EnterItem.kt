/*
 * Inflates a fixed row layout into this FrameLayout and sets up content, sub-content and
 * right-side text, start and right icons, a bottom line and a red dot from XML attributes. It
 * keeps no references to its children: every method looks each child up with findViewById on each
 * call. In the constructor, visibility of each text view depends on whether its attribute holds a
 * non-empty string, and of each icon on whether a resource id was given. The later setters call
 * show() on their target unconditionally.
 */
package com.torsavio.united.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.valnetec.drive.R
import com.torsavio.united.core.os.ContextUtils
import com.torsavio.united.widget.textview.setDrawableRight

class EnterItem : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_enter_item, this)
        // Indices are positions in the EnterItem styleable array; the TypedArray is recycled only
        // at the end, after every read.
        val typedArray = context.obtainStyledAttributes(attrs, com.renbevo.app.R.styleable.EnterItem)
        val bottomLine = typedArray.getBoolean(1, false)

        findViewById<View>(R.id.view_bottom_line).run {
            setVisibleIf(bottomLine)
        }
        val isShowRedPoint = typedArray.getBoolean(2, false)
        findViewById<ImageView>(R.id.img_red_dot).run {
            setVisibleIf(isShowRedPoint)
        }
        val content = typedArray.getString(0)
        findViewById<TextView>(R.id.tv_content).run {
            // Null and empty strings both count as absent; the text is still assigned, so the
            // TextView receives null in that case.
            setVisibleIf(content != null && content.isNotEmpty())
            text = content
        }
        val subContent = typedArray.getString(7)
        findViewById<TextView>(R.id.tv_sub_content).run {
            setVisibleIf(subContent != null && subContent.isNotEmpty())
            text = subContent
        }
        val rightContent = typedArray.getString(5)
        findViewById<TextView>(R.id.tv_right_content).run {
            setVisibleIf(rightContent != null && rightContent.isNotEmpty())
            text = rightContent
        }
        // Fallback color for the right text when index 6 is not set.
        val argbColor = ContextUtils.getColor(context, R.color.gray_A9ACB1)
        val rightContentColor = typedArray.getColor(6, argbColor)
        findViewById<TextView>(R.id.tv_right_content).run {
            setTextColor(rightContentColor)
        }
        // 0 means no icon, since getResourceId returns the default when the attribute is missing;
        // setImageResource is then skipped so the view keeps whatever the layout gave it.
        val rightIcon = typedArray.getResourceId(4, 0)
        findViewById<ImageView>(R.id.img_right).run {
            setVisibleIf(rightIcon != 0)
            if (rightIcon != 0) {
                setImageResource(rightIcon)
            }
        }
        val startIcon = typedArray.getResourceId(3, 0)
        findViewById<ImageView>(R.id.img_start).run {
            setVisibleIf(startIcon != 0)
            if (startIcon != 0) {
                setImageResource(startIcon)
            }
        }
        typedArray.recycle()
    }

    fun showRedPoint(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.img_red_dot).show()
        } else {
            findViewById<ImageView>(R.id.img_red_dot).hide()
        }
    }

    /**
     * show() is called before setting text, so a row built without a content attribute is switched
     * on here.
     */
    fun setContentText(value: CharSequence) {
        findViewById<TextView>(R.id.tv_content).show()
        findViewById<TextView>(R.id.tv_content).text = value
    }

    fun setSubContentText(value: CharSequence) {
        findViewById<TextView>(R.id.tv_sub_content).show()
        findViewById<TextView>(R.id.tv_sub_content).text = value
    }

    fun setRightText(value: CharSequence) {
        findViewById<TextView>(R.id.tv_right_content).show()
        findViewById<TextView>(R.id.tv_right_content).text = value
    }

    fun setContentDrawRight(@DrawableRes drawable: Int) {
        // This padding is in pixels, so the gap between text and drawable does not scale with
        // screen density.
        findViewById<TextView>(R.id.tv_content).compoundDrawablePadding = 16
        findViewById<TextView>(R.id.tv_content).setDrawableRight(drawable)
    }

    fun setLeftDrawable(@DrawableRes drawable: Int) {
        findViewById<ImageView>(R.id.img_start).setImageResource(drawable)
        findViewById<ImageView>(R.id.img_start).show()
    }

    fun setRightDrawable(@DrawableRes drawable: Int) {
        findViewById<ImageView>(R.id.img_right).setImageResource(drawable)
        findViewById<ImageView>(R.id.img_right).show()
    }

    /**
     * The accessors return child views directly, letting callers change them beyond what the
     * setters cover.
     */
    fun getRightImage(): ImageView {
        return findViewById(R.id.img_right)
    }

    fun getLeftImage(): ImageView {
        return findViewById(R.id.img_start)
    }

    fun getContentTextView(): TextView? {
        return findViewById(R.id.tv_content)
    }

    fun getRightTextView(): TextView? {
        return findViewById(R.id.tv_right_content)
    }

    fun getSubContentTextView(): TextView {
        return findViewById(R.id.tv_sub_content)
    }
}

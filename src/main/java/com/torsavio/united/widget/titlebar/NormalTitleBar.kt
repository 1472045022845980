/*
 * Inflates a title-bar layout into this FrameLayout, keeps references to its back icon, centre
 * title, left and right texts and two right icons, and sets them up from XML attributes. Theming
 * goes through the inner TitleBar. The constructor installs a callback that recolours the back
 * icon and title for white or dark themes, and only then assigns the starting theme. The public
 * methods either change the child views directly or forward visibility and theme changes to that
 * inner bar.
 */
package com.torsavio.united.widget.titlebar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.ContextUtils
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.textview.TextViewUtils
import com.renbevo.app.R.styleable

@Tag("NormalTitleBar")
class NormalTitleBar constructor(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    private val root: TitleBar

    val centerTextView: TextView

    val leftImageView: ImageView

    val leftTextView: TextView

    val rightImageView: ImageView

    val rightSecondImageView: ImageView

    val rightTextView: TextView

    init {
        // With this view passed as the root, the inflated children are attached here and the call
        // returns this view, so the lookups below search those children.
        val contentView = LayoutInflater.from(context).inflate(R.layout.widget_view_title_bar_normal_layout, this)

        root = contentView.findViewById(R.id.youa_title_bar_normal)
        centerTextView = contentView.findViewById(R.id.title_bar_tv)
        leftImageView = contentView.findViewById(R.id.title_bar_left_img)
        leftTextView = contentView.findViewById(R.id.title_bar_left_tv)
        rightImageView = contentView.findViewById(R.id.title_bar_right_img)
        rightSecondImageView = contentView.findViewById(R.id.title_bar_right_second_img)
        rightTextView = contentView.findViewById(R.id.title_bar_right_tv)

        // Attribute values are read by their index in the NormalTitleBar styleable
        val typedArray = context.obtainStyledAttributes(attributeSet, styleable.NormalTitleBar)
        // Index 6 holds a theme resource id; when the attribute is absent the default theme is
        // used, and the value is still checked for validity before it is applied.
        val curTheme = typedArray.getResourceId(6, HeaderAwareDataObserver.themes.defaultTheme())
        d("curTheme $curTheme", "YouaTitleBar")

        val rightIamge = typedArray.getDrawable(1)
        val rightSecondImage = typedArray.getDrawable(2)
        val centerText = typedArray.getText(5)
        val leftText = typedArray.getText(0)
        val rightText = typedArray.getText(3)
        // Without the attribute the right text falls back to black.
        val rightTextColor = typedArray.getColor(4, ContextUtils.getColor(context, R.color.black))
        // All reads happen before recycle, because the TypedArray must not be used once it has
        // been recycled.
        typedArray.recycle()

        // An icon is made visible only when its attribute gives a drawable; otherwise the layout's
        // own visibility stays.
        if (null != rightIamge) {
            rightImageView.visibility = View.VISIBLE
            rightImageView.setImageDrawable(rightIamge)
        }
        if (null != rightSecondImage) {
            rightSecondImageView.visibility = View.VISIBLE
            rightSecondImageView.setImageDrawable(rightSecondImage)
        }
        if (null != centerText) {
            centerTextView.text = centerText
        }
        // Default back action. Any later call to setLeftImageListener replaces it, since a view
        // holds one click listener.
        leftImageView.setOnClickListener {
            // Walk up the context wrappers to find the hosting activity
            var currentContext = it.context
            var activity: Activity? = null
            // The loop peels wrappers until it reaches an Activity. For example, a themed wrapper
            // around an activity fails the check once, and its baseContext then matches. If it
            // reaches a context that is not a ContextWrapper, activity stays null and the click
            // does nothing.
            while (currentContext is ContextWrapper) {
                if (currentContext is Activity) {
                    activity = currentContext
                    break
                }
                currentContext = currentContext.baseContext
            }
            activity?.onBackPressed()
        }
        // Left text takes the place of the back icon: the text is shown and the image hidden.
        if (leftText != null) {
            ViewUtils.show(leftTextView)
            ViewUtils.hide(leftImageView)
            leftTextView.text = leftText
        }
        // The colour is set even when there is no right text, so text assigned later keeps it.
        rightTextView.setTextColor(rightTextColor)
        // Right text hides the right icon, even one made visible from its attribute above.
        if (rightText != null) {
            ViewUtils.show(rightTextView)
            ViewUtils.hide(rightImageView)
            rightTextView.text = rightText
        }

        // The three white themes share a white back icon and white title. The two dark themes and
        // the default share the dark icon and a gray title. A value that matches none of these
        // leaves the views unchanged.
        root.successCallback = {
            when (it) {
                HeaderAwareDataObserver.themes.whiteTheme1() -> {
                    leftImageView.setImageResource(R.drawable.widget_button_back_white_selector)
                    TextViewUtils.setTextColorRes(centerTextView, R.color.white)
                }
                HeaderAwareDataObserver.themes.whiteTheme2() -> {
                    leftImageView.setImageResource(R.drawable.widget_button_back_white_selector)
                    TextViewUtils.setTextColorRes(centerTextView, R.color.white)
                }
                HeaderAwareDataObserver.themes.whiteTheme3() -> {
                    leftImageView.setImageResource(R.drawable.widget_button_back_white_selector)
                    TextViewUtils.setTextColorRes(centerTextView, R.color.white)
                }
                HeaderAwareDataObserver.themes.darkTheme1() -> {
                    leftImageView.setImageResource(R.drawable.widget_button_back_dark_selector)
                    TextViewUtils.setTextColorRes(centerTextView, R.color.gray_33)
                }
                HeaderAwareDataObserver.themes.darkTheme2() -> {
                    leftImageView.setImageResource(R.drawable.widget_button_back_dark_selector)
                    TextViewUtils.setTextColorRes(centerTextView, R.color.gray_33)
                }
                HeaderAwareDataObserver.themes.defaultTheme() -> {
                    leftImageView.setImageResource(R.drawable.widget_button_back_dark_selector)
                    TextViewUtils.setTextColorRes(centerTextView, R.color.gray_33)
                }
            }
        }
        // An invalid id from XML falls back to the default theme.
        val targetTheme = if (HeaderAwareDataObserver.themes.isValid(curTheme)) curTheme else HeaderAwareDataObserver.themes.defaultTheme()
        root.theme = targetTheme
    }

    /**
     * Constructor for creating the bar in code, with no attributes.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Visibility calls act on the inner bar, not on this FrameLayout itself.
     */
    fun gone() {
        root.gone()
    }

    fun resetTheme() {
        root.resetTheme()
    }

    fun setCenterText(value: String) {
        centerTextView.text = value
    }

    fun setLeftImageListener(onClick: (v: View) -> Unit) {
        leftImageView.setOnClickListener {
            onClick(it)
        }
    }

    fun setLeftImageSource(resId: Int) {
        leftImageView.setImageResource(resId)
    }

    fun setRightImageListener(onClick: (v: View) -> Unit) {
        rightImageView.setOnClickListener {
            onClick(it)
        }
    }

    /**
     * Visibility is set explicitly because the icon may have no drawable yet, or may have been
     * hidden by right text.
     */
    fun setRightImageSource(resId: Int) {
        rightImageView.visibility = View.VISIBLE
        rightImageView.setImageResource(resId)
    }

    fun setRightSecondImageListener(onClick: (v: View) -> Unit) {
        rightSecondImageView.setOnClickListener {
            onClick(it)
        }
    }

    fun setRightSecondImageSource(resId: Int) {
        rightSecondImageView.visibility = View.VISIBLE
        rightSecondImageView.setImageResource(resId)
    }

    fun show() {
        root.show()
    }

    /**
     * Each known theme id is logged. An id that fails isValid is dropped here and never reaches
     * the inner bar.
     */
    fun updateTheme(theme: Int) {
        d("target Theme $theme ${HeaderAwareDataObserver.themes.ids().joinToString(",")}")
        if (!HeaderAwareDataObserver.themes.isValid(theme)) {
            d("theme is valid $theme")
            return
        }
        root.updateTheme(theme)
    }
}

/*
 * Builds an empty-state panel by inflating a fixed layout into this LinearLayout, then setting up
 * an image, a title, a message text, a retry text and a button from XML attributes. The
 * constructor reads every attribute value first and recycles the TypedArray. It then looks up each
 * child once and keeps it in a lateinit field. Both constructors end in the two-argument one, so
 * the fields are always set before any public setter can run on the cached children.
 */
package com.torsavio.united.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag

@Tag("EmptyView")
class EmptyView : LinearLayout {

    /**
     * Assigned in the constructor before it returns; every setter below dereferences these without
     * checks.
     */
    private lateinit var image: ImageView
    private lateinit var text: TextView
    private lateinit var retry: TextView
    private lateinit var title: TextView
    private lateinit var button: Button

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_view_empty, this)
        // Attributes are read by position in the EmptyView styleable array, so these indices must
        // match the attribute order in that declaration; reordering it would route values to the
        // wrong child.
        val typedArray = context.obtainStyledAttributes(attrs, com.renbevo.app.R.styleable.EmptyView)

        val imageRes = typedArray.getDrawable(7)

        val textContent = typedArray.getText(8)
        val titleContent = typedArray.getText(13)

        val retryText = typedArray.getText(10)
        val retryTextColor = typedArray.getColorStateList(11)
        val retryTextBack = typedArray.getDrawable(9)

        val buttonBack = typedArray.getDrawable(0)

        val buttonText = typedArray.getText(2)
        val buttonTextColor = typedArray.getColorStateList(3)
        val buttonMarginTop = typedArray.getDimensionPixelSize(1, 0)

        // Every value is pulled out before recycling because the TypedArray must not be read
        // afterwards.
        typedArray.recycle()

        image = findViewById(R.id.empty_res)

        if (imageRes != null) {
            image.setImageDrawable(imageRes)
        }

        text = findViewById(R.id.empty_info)

        if (textContent != null) {
            text.show()
            text.text = textContent
        }

        title = findViewById(R.id.empty_title)

        if (titleContent != null) {
            title.show()
            title.text = titleContent
        }

        button = findViewById(R.id.empty_retry_button)

        if (buttonBack != null) {
            button.background = buttonBack
        }

        if (buttonText != null) {
            button.text = buttonText
        }

        if (buttonTextColor != null) {
            button.setTextColor(buttonTextColor)
        }

        // The margin attribute defaults to 0, so when the button has LinearLayout params this
        // overwrites any top margin from the layout file even if the attribute was omitted; with
        // other params types the attribute is ignored.
        if (button.layoutParams is LayoutParams) {
            (button.layoutParams as LayoutParams).topMargin = buttonMarginTop
        }

        retry = findViewById(R.id.empty_retry_text)

        if (retryText != null) {
            retry.show()
            retry.text = retryText
        }

        if (retryTextColor != null) {
            retry.setTextColor(retryTextColor)
        }

        if (retryTextBack != null) {
            retry.background = retryTextBack
        }
    }

    fun setButtonBackground(id: Int) {
        button.setBackgroundResource(id)
    }

    fun setButtonClick(clickListener: OnClickListener) {
        button.setOnClickListener(clickListener)
    }

    /**
     * A String is shown as is, but an Int is treated as a string resource id: setButtonText(42)
     * looks up resource 42 rather than displaying "42", while 42L falls to toString() and shows
     * "42". setRetryText, setText and setTitleText dispatch the same way.
     */
    fun <T> setButtonText(value: T) {
        when (value) {
            is String -> {
                button.setText(value)
            }
            is Int    -> {
                button.setText(value)
            }
            else      -> {
                button.text = value.toString()
            }
        }
    }

    fun setImage(drawable: Drawable) {
        image.setImageDrawable(drawable)
    }

    fun setImageRes(id: Int) {
        image.setImageResource(id)
    }

    fun <T> setRetryText(value: T) {
        when (value) {
            is String -> {
                retry.setText(value)
            }
            is Int    -> {
                retry.setText(value)
            }
            else      -> {
                retry.text = value.toString()
            }
        }
    }

    fun setRetryTextClick(clickListener: OnClickListener) {
        retry.setOnClickListener(clickListener)
    }

    fun <T> setText(value: T) {
        when (value) {
            is String -> {
                text.setText(value)
            }
            is Int    -> {
                text.setText(value)
            }
            else      -> {
                text.text = value.toString()
            }
        }
    }

    fun setTextBg(drawable: Drawable?) {
        text.background = drawable
    }

    fun setTextColor(color: Int) {
        text.setTextColor(color)
    }

    fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        text.setPadding(left, top, right, bottom)
    }

    fun setTitleColor(color: Int) {
        title.setTextColor(color)
    }

    fun <T> setTitleText(value: T) {
        when (value) {
            is String -> {
                title.setText(value)
            }
            is Int    -> {
                title.setText(value)
            }
            else      -> {
                title.text = value.toString()
            }
        }
    }

    fun setTitleTextBold() {
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    /**
     * The parameter means hidden, so it is inverted: showButton(true) passes false to setVisible.
     * The other show methods follow the same convention.
     */
    fun showButton(gone: Boolean) {
        button.setVisible(!gone)
    }

    fun showImage(gone: Boolean) {
        image.setVisible(!gone)
    }

    fun showRetry(gone: Boolean) {
        retry.setVisible(!gone)
    }

    fun showText(gone: Boolean) {
        text.setVisible(!gone)
    }

    fun showTitle(gone: Boolean) {
        title.setVisible(!gone)
    }

    /**
     * Toggles this panel and another view in opposite directions: with condition true this panel
     * gets setVisible(false) and view gets setVisible(true), and the reverse when false.
     */
    fun showWith(condition: Boolean, view: View) {
        this.setVisible(!condition)
        view.setVisible(condition)
    }


}

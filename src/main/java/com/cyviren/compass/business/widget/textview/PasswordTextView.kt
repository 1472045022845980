/*
 * Draws a row of rounded boxes, one per expected character, and shows the entered characters
 * masked. The init block reads the styled attributes once and configures three paints, which
 * onDraw reuses on every redraw. Callers add input with appendWord and remove it with
 * removeLastWord or clearPassWord; all three change the shared passwordSb and then redraw.
 * appendWord shows the new character in clear for 200 ms, then masks it and, once every box is
 * filled, fires the completion listener a single time.
 */
package com.cyviren.compass.business.widget.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.valnetec.drive.app.R
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * 密码输入框
 */

class PasswordTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * These defaults are dp values rounded to whole pixels, so a density of 2.0 turns the 40 dp
     * box into 80 px.
     */
    private val defaultBoxSize = (40 * context.resources.displayMetrics.density).roundToInt().toFloat()
    private val defaultBoxSpace = (10 * context.resources.displayMetrics.density).roundToInt().toFloat()
    private val defaultBoxRadius = (4 * context.resources.displayMetrics.density).roundToInt().toFloat()
    private val defaultBoxTextSize = (20 * context.resources.displayMetrics.density).roundToInt().toFloat()
    private val defaultReplaceWord = "*"
    private val defaultBoxColor = resources.getColor(R.color.touch_text_color)
    private val defaultBoxBorderColor = resources.getColor(R.color.touch_text_color)
    private val defaultTextColor = resources.getColor(R.color.common_btn_normal_color)
    /**
     * No box has a negative index, so -1 means that no box shows its character in clear.
     */
    private val defaultAnimIndex = -1

    /**
     * Reading any of these notNull properties before it is assigned throws IllegalStateException;
     * init assigns them all before measuring or drawing can happen.
     */
    private var boxSize: Float by Delegates.notNull()

    private var boxRadius: Float by Delegates.notNull()

    private var boxSpace: Float by Delegates.notNull()

    private var boxColor: Int by Delegates.notNull()

    private var boxBorderSize: Float by Delegates.notNull()

    private var boxBorderColor: Int by Delegates.notNull()

    private var textColor: Int by Delegates.notNull()

    private var textSize: Float by Delegates.notNull()

    private var textLength: Int by Delegates.notNull()

    private var replaceText: String

    private val boxPaint = Paint()

    private val boxBorderPaint = Paint()

    private val textPaint = Paint()

    /**
     * Its length is the number of filled boxes; appendWord refuses input once the length reaches
     * textLength.
     */
    private val passwordSb = StringBuilder()

    /**
     * The box at this index draws its real character instead of replaceText.
     */
    private var animIndex: Int

    /**
     * Makes the listener fire once per full entry; removeLastWord and clearPassWord reset it so
     * that filling the row again fires it again.
     */
    private var hasCallCompleteListener = false

    private var onCompleteListener: (String) -> Unit = { _ -> }

    /** Called once with the entered password when its last digit is put in. */
    fun setOnCompleteListener(listener: (String) -> Unit) {
        onCompleteListener = listener
    }


    init {
        replaceText = defaultReplaceWord
        animIndex = defaultAnimIndex
        // Attributes missing from the XML fall back to the defaults above; the border size falls
        // back to 0, which turns the border off, and textLength falls back to 4.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordTextView)
        boxSize = ta.getDimension(R.styleable.PasswordTextView_ptv_boxSize, defaultBoxSize)
        boxRadius = ta.getDimension(R.styleable.PasswordTextView_ptv_boxRadius, defaultBoxRadius)
        boxSpace = ta.getDimension(R.styleable.PasswordTextView_ptv_boxSpace, defaultBoxSpace)
        boxColor = ta.getColor(R.styleable.PasswordTextView_ptv_boxColor, defaultBoxColor)
        boxBorderColor = ta.getColor(R.styleable.PasswordTextView_ptv_boxBorderColor, defaultBoxBorderColor)
        boxBorderSize = ta.getDimension(R.styleable.PasswordTextView_ptv_boxBorderSize, 0f)
        textColor = ta.getColor(R.styleable.PasswordTextView_ptv_textColor, defaultTextColor)
        textSize = ta.getDimension(R.styleable.PasswordTextView_ptv_textSize, defaultBoxTextSize)
        textLength = ta.getInt(R.styleable.PasswordTextView_ptv_textLength, 4)
        val tempText = ta.getString(R.styleable.PasswordTextView_ptv_replaceText)
        replaceText = tempText ?: defaultReplaceWord
        ta.recycle()

        boxPaint.isAntiAlias = true
        boxPaint.color = boxColor
        boxPaint.style = Paint.Style.FILL
        boxBorderPaint.isAntiAlias = true
        boxBorderPaint.color = boxBorderColor
        boxBorderPaint.strokeWidth = boxBorderSize
        boxBorderPaint.style = Paint.Style.STROKE
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.textSize = textSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The measure specs are ignored. The width is every box widened by its border on both
        // sides, plus the gaps between boxes. With box 80, border 2, gap 20 and length 4, the
        // width is 84*4 + 20*3 = 396 and the height is 84.
        setMeasuredDimension(((boxSize + boxBorderSize * 2) * textLength + boxSpace * (textLength - 1)).toInt(),
        (boxSize + boxBorderSize * 2).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // fontMetrics.top is negative, so this baseline puts the middle of the glyph at the box's
        // vertical middle and centres the text vertically.
        val baseLine = boxBorderSize + (boxSize - textPaint.fontMetrics.top - textPaint.fontMetrics.bottom) / 2
        for (i in 0 until textLength) {
            val rect = RectF()

            // The left edge skips i earlier boxes with their borders and i gaps, then this box's
            // own border; with the numbers above, i = 1 gives 84 + 20 + 2 = 106.
            rect.left = i * (boxSize + boxBorderSize * 2) + i * boxSpace + boxBorderSize
            rect.right = rect.left + boxSize
            rect.top = boxBorderSize
            rect.bottom = rect.top + boxSize
            canvas.drawRoundRect(rect, boxRadius, boxRadius, boxPaint)
            if (boxBorderSize > 0) {
                // A stroke is centred on its path, so growing the rect by half the stroke puts the
                // border's inner edge on the fill's edge; the radius grows by the same half so the
                // corners stay concentric.
                val half = boxBorderSize / 2
                val borderRect = RectF(rect.left - half, rect.top - half, rect.right + half, rect.bottom + half)
                canvas.drawRoundRect(borderRect, boxRadius + half, boxRadius + half, boxBorderPaint)
            }

            // Boxes at or past the entered length stay empty.
            if (i < passwordSb.length) {
                // 刚输入的字符短暂显示明文，其余显示替换字符
                if (i == animIndex) {
                    val character = passwordSb[i].toString()
                    val w = textPaint.measureText(character)
                    // rect.right - boxSize / 2 is the box's horizontal centre, and subtracting
                    // half the measured width centres the glyph on it.
                    canvas.drawText(character, rect.right - boxSize / 2 - w / 2, baseLine, textPaint)
                } else {
                    val w = textPaint.measureText(replaceText)
                    canvas.drawText(replaceText, rect.right - boxSize / 2 - w / 2, baseLine, textPaint)
                }
            }

            if (i == textLength) {
                break
            }
        }
    }

    /**
     * The Int is appended as its decimal text.
     */
    fun appendWord(word: Int) {
        if (passwordSb.length >= textLength) {
            return
        }

        passwordSb.append(word)
        animIndex = passwordSb.length - 1

        invalidate()

        // The delayed block masks the character again and checks the length only when it runs, so
        // a removal within these 200 ms stops the listener from firing.
        postDelayed({
            animIndex = defaultAnimIndex
            invalidate()

            if (!hasCallCompleteListener && passwordSb.length == textLength) {
                hasCallCompleteListener = true
                onCompleteListener.invoke(passwordSb.toString().trim())
            }
        }, 200L)
    }

    fun removeLastWord() {
        if (passwordSb.isNotEmpty()) {
            passwordSb.deleteCharAt(passwordSb.length - 1)
            hasCallCompleteListener = false
            invalidate()
        }
    }

    fun clearPassWord() {
        passwordSb.clear()
        hasCallCompleteListener = false
        invalidate()
    }

}

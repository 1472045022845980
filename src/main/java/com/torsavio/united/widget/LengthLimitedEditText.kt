/*
 * Limits an EditText by a weighted length: each character counts one, plus one more when that
 * character alone matches a regex read from RegexConfig. The constructors install LengthFilter,
 * which runs on each edit. It weighs the existing text without the replaced span, then accepts,
 * rejects or trims the incoming text through the substring rule. It also tells the length listener
 * whether the edit was taken whole. Both rules are replaceable lambdas that compile their regex on
 * each call, so regex changes apply from the next measurement.
 */
package com.torsavio.united.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.EditText
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.renbevo.app.R
import java.util.regex.Pattern

open class LengthLimitedEditText : EditText {
    /**
     * Int.MAX_VALUE leaves input unlimited until setMaxLength or the XML attribute sets a limit.
     */
    private var mMaxLength = Int.MAX_VALUE

    private var lengthListener: ((isSucceed: Boolean) -> Unit)? = null

    constructor(context: Context) : super(context) {
        // Assigning filters replaces the whole array, so LengthFilter becomes the only filter.
        filters = arrayOf(LengthFilter())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LengthLimitedEditText)
        // Reads index 0 of the styleable; a missing attribute keeps the unlimited default.
        val maxLength = a.getInt(0, mMaxLength)
        a.recycle()
        setMaxLength(maxLength)
        filters = arrayOf(LengthFilter())
    }

    /**
     * 计算长度的规则，每个匹配正则的字符额外计1个长度
     */
    var lengthCalculationRule: (text: CharSequence) -> Int = { charSeq ->
        var length = charSeq.length
        val pattern = Pattern.compile(RegexConfig.getLengthRuleRegax())
        for (i in 0 until charSeq.length) {
            // Each one-character slice is matched on its own. Example: if only the second of two
            // characters matches, the length is 2 + 1 = 3.
            val temp = charSeq.subSequence(i, i + 1)
            val matcher = pattern.matcher(temp.toString())
            if (matcher.matches()) {
                length++
            }
        }
        length
    }

    fun getInputLength(text: CharSequence) = lengthCalculationRule.invoke(text)

    /**
     * 根据总字符长度截取子字符串
     */
    var subStringRule: (text: CharSequence, maxLength: Int) -> CharSequence = { text, length ->
        val builder = StringBuilder()
        val pattern = Pattern.compile(RegexConfig.getSubStringRuleRegax())
        val matcher = pattern.matcher(text)
        val sequence = pattern.toRegex().findAll(text)
        var full = false
        sequence.forEach { matcher1 ->
            matcher1.groupValues.forEach { str ->
                if (!full && getInputLength(builder.toString()) + getInputLength(str) <= length) {
                    builder.append(str)
                } else {
                    // Once a piece does not fit, full stays true, so later, shorter pieces are
                    // dropped too. Text outside the matches is never kept.
                    full = true
                }
            }
        }
        builder
    }

    fun nickNameSubString(text: CharSequence, maxLength: Int) = subStringRule.invoke(text, maxLength)

    /*
    * 设置长度计算规则正则表达式
     */
    fun setGetLengthRuleRegax(rule: String) {
        RegexConfig.setLengthRuleRegax(rule)
    }

    fun setSubStringRuleRegax(rule: String) {
        RegexConfig.setSubStringRuleRegax(rule)
    }

    /**
     * 设置长度监听，输入被完整接受时回调true，否则回调false
     */
    fun setLengthListener(listener: (isSucceed: Boolean) -> Unit) {
        lengthListener = listener
    }

    fun setMaxLength(maxLength: Int) {
        // Takes effect on the next edit; text already in the field is not trimmed.
        mMaxLength = maxLength
    }

    /**
     * 长度变化过滤
     */
    @Tag("LengthFilter")
    inner class LengthFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {

            d("$mMaxLength, $source, $start , $end , $dest , $dstart , $dend")

            var returnContent: CharSequence? = null
            // This is the weighted length of the replaced span of dest.
            val oldCharLength = getInputLength(dest?.subSequence(dstart, dend) ?: "")
            val oldStrLength = getInputLength(dest.toString())
            val sum = oldStrLength - oldCharLength // 去掉被替换部分后的长度
            // Example: max 10, dest weighs 8, nothing is replaced and the source weighs 3. That
            // leaves 2, so the last branch trims the source to at most 2.
            val subtraction = mMaxLength - sum //剩余可输入的长度
            if (subtraction <= 0) {
                // The empty result drops the inserted text, while any replaced span is still
                // removed.
                returnContent = ""
                lengthListener?.invoke(false)
            } else if (subtraction >= getInputLength(source.toString())) {
                // Null keeps the source unchanged.
                returnContent = null
                lengthListener?.invoke(true)
            } else {
                lengthListener?.invoke(false)
                if (source != null) {
                    // Keeps only matched pieces of source. The limit passed is the remaining
                    // length.
                    returnContent = nickNameSubString(source.subSequence(start, end), subtraction)
                }
            }
            return returnContent
        }
    }

    fun setOnLengthChangeListener(listener: (Int) -> Unit) {
        // Each call adds another watcher; earlier ones stay registered.
        addTextChangedListener(LengthChangeWatcher(listener, this))
    }
}

/*
 * Draws plain text with both edges justified, for mixed Chinese and English; Spanned text is left
 * entirely to AppCompatTextView. onMeasure splits the text into tokens with getWordList and groups
 * them into lines no wider than the content width with getLineList, which may hyphenate long
 * non-Chinese words. It then changes the measured height by the difference from the stock line
 * count. onDraw paints lineList, spreading words across the width except on the last line and
 * lines next to a break. The list is rebuilt only when the width or text changes.
 */
package com.torsavio.united.widget.textview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.text.Spanned
import android.text.StaticLayout
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.regex.Pattern

/**
 * 支持中英混合文字对齐
 */
@Tag("AlignTextView")
class AlignTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attributeSet, defStyleAttr) {

    /**
     * Width and text that the cached lineList was built for.
     */
    private var lastText: CharSequence? = null
    private var lastWidth: Int = 0
    /**
     * Baseline of the next line to draw; each drawn line advances it by lineHeight.
     */
    private var lineY: Float = 0f
    /**
     * Measured width minus start and end padding, which every line must fit.
     */
    private var maxDrawWidth: Int = 0
    private var lineList: List<List<String>> = emptyList()

    /**
     * The text with every space removed, computed once on first read, so later text changes are
     * not reflected.
     */
    val originText: CharSequence by lazy {
        text.split(" ").fold(StringBuilder()) { builder, next ->
            builder.append(next)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (text is Spanned) {
            super.onDraw(canvas)
            return
        }
        // super.onDraw is skipped, so the paint color and state are applied here. The first
        // baseline sits one text size below the top padding.
        paint.color = currentTextColor
        paint.drawableState = drawableState
        lineY = textSize + paddingTop
        drawAlignedText(canvas)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (text is Spanned) {
            return
        }
        // The cached lines are reused only while neither the width nor the text has changed.
        val result = lastWidth == measuredWidth && lastText == text && lineList.isNotEmpty()
        d("lastWidth=$lastWidth, width=$width, lineList=${lineList.isNotEmpty()}, result=$result")
        if (result) {
            setMeasuredDimension(measuredWidth, measuredHeight + (lineList.size - lineCount) * lineHeight)
            return
        }
        lastWidth = measuredWidth
        lastText = text
        d("计算,text.length=${text.length}")
        //设置最大宽度
        maxDrawWidth = measuredWidth - paddingStart - paddingEnd
        lineList = getLineList(getWordList(text.toString()))
        // Example: the stock layout has 3 lines, lineList has 4 and lineHeight is 40, so 40 px are
        // added. Fewer lines than the stock layout shrink the height.
        val realMeasureHeight = (lineList.size - lineCount) * lineHeight
        setMeasuredDimension(
            measuredWidth,
            measuredHeight + realMeasureHeight
        )
    }

    private fun drawAlignedText(canvas: Canvas) {
        // A line is justified only if another line follows, that line does not start with a break,
        // and this one does not end with one. addLineList never stores an empty line, so first()
        // and last() always have an element.
        lineList.forEachIndexed { i, line ->
            val aligned =
                (i != lineList.size - 1) && (lineList[i + 1].first() != "\n") && (line.last() != "\n")
            if (aligned) {
                drawAlignedLine(canvas, line)
            } else {
                drawLine(canvas, line)
            }
            lineY += lineHeight
        }
    }

    /**
     * 绘制中文或英文对齐的文字
     *
     *
     * 目前支持占位gap情况
     *
     * @param canvas
     * @param line
     */
    private fun drawAlignedLine(canvas: Canvas, line: List<String>) {
        // The width is measured on the joined, end-trimmed line. Each word below advances by its
        // own width, which includes any trailing space the token carries.
        val lineText = line.fold(java.lang.StringBuilder()) { s, i ->
            s.append(i)
        }.toString().trimEnd()
        val lineWidth = StaticLayout.getDesiredWidth(lineText, paint)
        val gravity = getTextGravity()
        var padding: Float = when (gravity) {
            GRAVITY_END -> paddingStart
            else -> paddingStart
        }.toFloat()
        // The leftover width is shared between words: maxDrawWidth 300, line width 260 and 5 words
        // give a gap of 10.
        val gap = (maxDrawWidth - lineWidth) / (line.size - 1) //每个词之间的间距
        line.forEach {
            canvas.drawText(it, padding, lineY, paint)
            padding += StaticLayout.getDesiredWidth(it, paint) + gap
        }
    }

    /**
     * 绘制普通文字
     *
     * 不对齐两端
     *
     * @param canvas
     */
    private fun drawLine(canvas: Canvas, lineWords: List<String>) {
        val line = lineWords.fold(StringBuilder()) { str, next ->
            str.append(next)
        }
        when (getTextGravity()) {
            GRAVITY_START -> {
                canvas.drawText(line.toString(), paddingStart.toFloat(), lineY, paint)
            }
            GRAVITY_CENTER -> {
                val lineWidth = StaticLayout.getDesiredWidth(line.toString(), paint)
                // Example: maxDrawWidth 300 and line width 200 give x = paddingStart + 50.
                canvas.drawText(line.toString(), paddingStart + (maxDrawWidth - lineWidth) / 2, lineY, paint)
            }
            else -> {
                val lineWidth = StaticLayout.getDesiredWidth(line.toString(), paint)
                // measuredWidth 400, lineWidth 200 and paddingEnd 20 put the text at x = 180.
                canvas.drawText(line.toString(), measuredWidth - lineWidth - paddingEnd, lineY, paint)
            }
        }
    }

    /**
     * 分行并根据换行符调整顺序
     */
    private fun getLineList(wordList: List<String>): List<List<String>> {
        // bufferString holds the text of the line being filled, for measuring, and words holds its
        // tokens. preWord is a token pushed off a full line; it opens the next line on the
        // following iteration.
        var bufferString = java.lang.StringBuilder()
        val lineList = ArrayList<List<String>>()
        val words = ArrayList<String>()
        var preWord = ""
        for (i in wordList.indices) {
            val currentWord = wordList[i]
            if (preWord.isNotEmpty()) {
                bufferString.append(preWord)
                words.add(preWord)
                if (!isChinese(preWord)) {
                    bufferString.append(" ")
                }
                preWord = ""
            }

            //1.如果是换行符,则不在缓存中添加换行符,否则缓存字符会不够1行但是却显示出来
            if (currentWord == "\n") {
                //2.仅在最后一个字是换行符自己单独占1行时才处理,其余统一过滤
                if (i == (wordList.size - 1)) {
                    // When the break is the last token, the pending words are closed first, so the
                    // break gets a line of its own.
                    addLineList(lineList, words)
                }
                // A break ends the current line and stays as its last element, which stops
                // drawAlignedText from justifying that line.
                words.add(currentWord)
                addLineList(lineList, words)
                bufferString.clear()
            } else {
                if (i < wordList.size - 1) {
                    val nextWord = wordList[i + 1]
                    // isEnglish matches only a single ASCII letter, so this space is added only
                    // before one-letter tokens.
                    if (isEnglish(nextWord)) {
                        bufferString.append(currentWord).append(" ")
                    } else {
                        bufferString.append(currentWord)
                    }
                } else {
                    bufferString.append(currentWord)
                }

                words.add(currentWord)
                // On overflow the last word is taken off again. A Chinese character simply starts
                // the next line; other words go to breakWord, which may split them.
                if (StaticLayout.getDesiredWidth(bufferString.toString(), paint) > maxDrawWidth) {
                    preWord = words[words.size - 1]
                    words.removeAt(words.size - 1)

                    if (!isChinese(preWord)) {
                        preWord = breakWord(lineList, words, bufferString, preWord)
                    } else {
                        //1.仅在不满1行的最后一个字时才处理,否则统一清空装不满1行的字符缓存
                        addLineList(lineList, words)
                    }
                    bufferString.clear()
                }

                //2.text结束
                if (words.size > 0 && i == (wordList.size - 1)) {
                    addLineList(lineList, words)
                }
            }
        }

        //3.跳过了字符接续判断,查看是否有剩余字符粗
        //1.正常结束的文本中不会存在
        //2.最后1个字宽度=通栏宽度时,此处存在最后1个字目前作为剩余字符存在words中.
        if (preWord.isNotEmpty()) {
            // A word still carried after the last token becomes the final line.
            words.add(preWord)
            addLineList(lineList, words)
        }

        return lineList
    }

    /**
     * 添加当前行的排序字符集合
     */
    private fun addLineList(lineList: ArrayList<List<String>>, words: ArrayList<String>) {
        // The line is copied, so clearing words afterwards does not change it.
        if (words.isEmpty()) return
        lineList.add(words.toList())
        words.clear()
    }

    /**
     * 断词并自动续上缓存集合,或直接提交缓存集合字符(边界不符合断词规则时)
     */
    private fun breakWord(
        lineList: ArrayList<List<String>>,
        words: ArrayList<String>,
        bufferChar: java.lang.StringBuilder,
        preWord: String
    ): String {
        //1.去掉最后一个,准备重构最后一个词语
        bufferChar.delete(bufferChar.length - preWord.length, bufferChar.length)
        //2.此处应该是单词边界,如果最后一个单词为1-3个字比如he,it,是,has,的
        if (preWord.length <= 3) {
            //2.1提交已接续的单词集合
            addLineList(lineList, words)

            // Words of up to three characters are not split: the line is closed and the whole word
            // is returned to start the next one.
            return preWord
        }

        //3.此处是某些非边界的单词情况,比如ab-carefully
        //3.1重构单词,从第1个字母开始构造,当超过宽度时新起一行显示
        bufferChar.run {
            // Letters are re-added one at a time, and the index of the first one that overflows
            // decides the split. If the whole word fits, it is returned unsplit and the line stays
            // open.
            for ((index, c) in preWord.withIndex()) {
                append(c)
                if (StaticLayout.getDesiredWidth(this, paint) > maxDrawWidth) {
                    //3.2.接续提交
                    return connectWord(index, preWord, words, lineList)
                }
            }
        }

        return preWord
    }

    /**
     * 连接长单词,参考word换行规则进行,以下4种都成立,但是在4个相连最好别断..感觉是大量非英文的
     * 1.当一个长词放不进同1行时,需要整个放入下1行
     * 2 to 3ger: 所有可能的断点都必须以至少2个字母开头，并且字母结尾至少3个字母。例如not…necessary和peng…uin是可能的拼音，但是pe…nguin和penguine是不可能的。
     * 比如challenge.如果接不上就从整个单词顶格显示
     * 3.对于不包含连字字符（ - ）的连字单词，破折号字符会被插入并放在每行上。例如，在Microsoft Outlook中，
     * treadmill可能变成tread \ nmill，但不能变成treadmill。
     * 4.对于包含连字字符（ - ）的连字字词，只能在现有字符连字字符处打破连字字词。例如，the
     * long-term用Microsoft Outlook破折号字符不被插入到这个词的一部分。
     */
    private fun connectWord(
        index: Int,
        preWord: String,
        words: ArrayList<String>,
        lineList: ArrayList<List<String>>
    ): String {
        // Split only when at least 2 characters stay and at least 3 move on. Example: "challenge"
        // overflowing at index 5 leaves "chal-" here and returns "lenge".
        if (index in 3..preWord.length - 2) {
            //1)满足断开原则,比如ger
            //2)满足分行规则,增加上1行字符行,注意添加-号
            words.add(preWord.substring(0, index - 1) + "-")
            addLineList(lineList, words)

            return preWord.substring(index - 1, preWord.length)
        } else {
            //1)不满足分行原则,比如lly,从字头独立显示
            //2)提交当前行
            addLineList(lineList, words)
        }

        // When the word is too near either end to split, the line was closed above and the whole
        // word moves to the next line.
        return preWord
    }

    /**
     * 分词,根据单词中英文混合情况,注意需要通过空格指示英文单词有换行
     */
    private fun getWordList(text: String): List<String> {

        // Splits the text into tokens. A line break is always its own token, and a space ends the
        // token it follows and stays in it. Example: "ab 中文" gives "ab ", "中", "文".
        val words = ArrayList<String>()
        val stringBuffer = StringBuilder()
        for (c in text.iterator()) {
            val w = c.toString()

            if (w == "\n") {
                addWordList(words, stringBuffer)
                words.add(w)
                continue
            }

            //边界判定
            val preCharString = stringBuffer.toString()
            // The buffer is flushed before appending when it is a single digit or punctuation
            // mark, or holds any non-ASCII character, so consecutive Chinese characters become
            // separate tokens.
            when {
                isChinese(preCharString) || isPunctuation(preCharString) || isNumber(preCharString) -> {
                    addWordList(words, stringBuffer)
                }
            }

            stringBuffer.append(w)

            if (w == " ") {
                addWordList(words, stringBuffer)
            }
        }

        //字符用完后需要补齐最后一个单词
        addWordList(words, stringBuffer)

        return words
    }

    /**
     * 添加词根
     */
    private fun addWordList(words: ArrayList<String>, buffer: StringBuilder) {
        if (buffer.isEmpty()) return
        words.add(buffer.toString())
        buffer.clear()
    }

    /**
     * 文字方向watch textDirection,layoutDirection,textAlignment,gravity after
     */
    @SuppressLint("WrongConstant")
    private fun getTextGravity(): Int {
        // getAbsoluteGravity resolves START and END gravity to LEFT or RIGHT for the layout
        // direction. An explicit start or end textAlignment is checked first; otherwise gravity
        // decides, and center_horizontal gives GRAVITY_CENTER.
        val horizontalGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        return when {
            textAlignment == TEXT_ALIGNMENT_TEXT_START ||
                textAlignment == TEXT_ALIGNMENT_VIEW_START -> GRAVITY_START
            textAlignment == TEXT_ALIGNMENT_TEXT_END ||
                textAlignment == TEXT_ALIGNMENT_VIEW_END ||
                horizontalGravity == Gravity.RIGHT -> GRAVITY_END
            horizontalGravity == Gravity.LEFT -> GRAVITY_START
            else -> GRAVITY_CENTER
        }
    }

    /**文字属性*/
    companion object {
        private const val GRAVITY_START = 1001
        private const val GRAVITY_END = 1002
        private const val GRAVITY_CENTER = 1003
    }

    /**汉字***/
    private fun isChinese(str: String): Boolean {
        if (isSpecialChar(str)) {
            return false
        }
        var value = false
        try {
            // Any non-ASCII character takes more than one UTF-8 byte ("中" is 3 bytes for 1 char),
            // so this is true for any non-ASCII text, not only Chinese.
            val bLen = str.toByteArray(Charset.forName("UTF-8")).size
            val sLen = str.length
            value = bLen != sLen
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return value
    }

    private fun isEnglish(str: String): Boolean {
        val pattern = "[A-Za-z]"
        val p = Pattern.compile(pattern)
        return p.matcher(str).matches()
    }

    /**数字**/
    private fun isNumber(str: String): Boolean {
        val pattern = "[0-9]"
        return Pattern.compile(pattern).matcher(str).matches()
    }

    /**标点符号**/
    private fun isPunctuation(str: String): Boolean {
        if (isSpecialChar(str)) {
            return false
        }
        // Unicode punctuation category, matched against exactly one character; the bullet is
        // excluded.
        val pattern = "\\p{P}"
        return Pattern.compile(pattern).matcher(str).matches()
    }

    private fun isSpecialChar(char: String): Boolean {
        return char == "•"
    }


}

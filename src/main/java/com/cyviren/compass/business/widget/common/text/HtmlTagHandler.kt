/*
 * Html.TagHandler for the custom tags FontBold, FontSize, FontColor and FontStyle. An opening tag
 * drops a zero-length marker object at the current end of the output. The matching close finds the
 * last marker of that class, removes it and sets the real span from the marker's position to the
 * current end. Attributes come from the XMLReader's internals by reflection. FontStyle combines
 * size, colour and an optional bold.
 */
package com.cyviren.compass.business.widget.common.text

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import org.xml.sax.XMLReader
import kotlin.math.roundToInt

class HtmlTagHandler(private val context: Context) : Html.TagHandler {

    companion object {
        private const val TAG_BOLD = "FontBold"
        private const val TAG_SIZE = "FontSize"
        private const val TAG_COLOR = "FontColor"
        private const val TAG_STYLE = "FontStyle"
    }



    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (opening) {
            // Tag names are compared exactly, and any other tag is ignored.
            when (tag) {
                TAG_BOLD -> openBold(output)
                TAG_SIZE -> openSize(output, parseAttributes(xmlReader))
                TAG_COLOR -> openColor(output, parseAttributes(xmlReader))
                TAG_STYLE -> openStyle(output, parseAttributes(xmlReader))
            }
        } else {
            when (tag) {
                TAG_BOLD -> closeBold(output)
                TAG_SIZE -> closeSize(output)
                TAG_COLOR -> closeColor(output)
                TAG_STYLE -> closeStyle(output)
            }
        }
    }


    private fun openStyle(output: Editable, attributes: Map<String, String>) {
        openSize(output, attributes)

        openColor(output, attributes)

        val isBold = attributes["bold"]
        // toBoolean accepts "true" in any case, and any other value leaves bold off.
        if (isBold != null && isBold.toBoolean()) {
            openBold(output)
        }
    }

    private fun openBold(output: Editable) {
        appendSpan(output, BoldMarker())
    }


    private fun openSize(output: Editable, attributes: Map<String, String>) {
        val size = attributes["size"]
        if (size != null) {
            // The size is given in dp. For example, "14" at density 3.0 becomes 42 px. A
            // non-numeric value throws NumberFormatException out of handleTag.
            val sizePixels = (size.toFloat() * context.resources.displayMetrics.density).roundToInt()
            appendSpan(output, SizeSpan(sizePixels))
        }
    }

    private fun openColor(output: Editable, attributes: Map<String, String>) {
        val color = attributes["color"]
        // Color.parseColor throws on an unknown colour string. The alpha is forced, so "#80FF0000"
        // becomes 0xFFFF0000.
        if (color != null) {
            //强制alpha为0xff
            appendSpan(output, ColorSpan(Color.parseColor(color).or(0xff000000.toInt())))
        }
    }

    private fun closeStyle(output: Editable) {
        // Each close is independent. A part that openStyle never opened finds no marker of its own
        // and is skipped.
        closeSize(output)

        closeColor(output)

        closeBold(output)
    }

    private fun closeBold(output: Editable) {
        applySpan(output, BoldMarker::class.java, BoldSpan())
    }

    private fun closeColor(output: Editable) {
        val foregroundColorSpan = findSpan(output, ColorSpan::class.java)
        if (foregroundColorSpan != null) {
            extendSpan(output, foregroundColorSpan, ForegroundColorSpan(foregroundColorSpan.color))
        }
    }

    private fun closeSize(output: Editable) {
        val absoluteSizeSpan = findSpan(output, SizeSpan::class.java)
        if (absoluteSizeSpan != null) {
            extendSpan(output, absoluteSizeSpan, AbsoluteSizeSpan(absoluteSizeSpan.size))
        }
    }

    /**
     * 找到之前标签中记录的[clazz]标签
     */
    private fun <T> findSpan(output: Editable, clazz: Class<T>): T? {
        // When the same tag is nested, the close pairs with the last marker returned, which the
        // existing comment treats as the most recent one.
        val objs = output.getSpans(0, output.length, clazz)
        if (objs != null && objs.isNotEmpty()) {
            //存在多个标签的话，返回最后一个
            return objs[objs.size - 1]
        }
        return null
    }


    private fun applySpan(output: Editable, clazz: Class<*>, what: Any) {
        val span = findSpan(output, clazz)
        if (span != null) {
            extendSpan(output, span, what)
        }
    }

    /**
     * 延长[span]标签的范围到最后
     */
    private fun extendSpan(output: Editable, span: Any, vararg what: Any) {
        // The marker is removed even when no span follows. For "a<FontBold>bc</FontBold>", the
        // marker sits at 1 and the close comes at 3, so BoldSpan covers 1..3. An empty element
        // gives start == end and applies nothing.
        val startIndex = output.getSpanStart(span)
        output.removeSpan(span)
        val endIndex = output.length
        if (startIndex != endIndex) {
            for (w in what) {
                // Exclusive at both ends, so text appended after the close does not take on the
                // style.
                output.setSpan(w, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun appendSpan(output: Editable, span: Any) {
        val length = output.length
        // A zero-length SPAN_MARK_MARK span stays at its offset when text is inserted there, so
        // its start still marks where the tag opened.
        output.setSpan(span, length, length, Spannable.SPAN_MARK_MARK)
    }

    /**
     * 通过反射读取[org.xml.sax.XMLReader]中当前元素的属性值
     */
    private fun parseAttributes(xml: XMLReader): Map<String, String> {
        val attributes = mutableMapOf<String, String>()
        runCatching {
            val element = xml.javaClass.getDeclaredField("theNewElement").run {
                isAccessible = true
                get(xml)
            }

            val atts = element.javaClass.getDeclaredField("theAtts").run {
                isAccessible = true
                get(element)
            }

            val localNameMemberData = atts.javaClass.getDeclaredField("data").run {
                isAccessible = true
                get(atts)
            }
            val localNameArray = localNameMemberData as? Array<String>
            val length = atts.javaClass.getDeclaredField("length").run {
                isAccessible = true
                get(atts) as? Int
            }

            if (localNameArray != null && length != null) {
                for (i in 0 until length) {
                    // Slot 1 of each five-string group holds the local name and slot 4 the value.
                    // For example, attribute i = 1 reads its key from data[6] and its value from
                    // data[9].
                    val key = localNameArray[1 + 5 * i]
                    val value = localNameArray[4 + 5 * i]
                    attributes[key] = value
                }
            }
        }

        return attributes
    }

    /**
     * The marker classes only carry values from the open to the close. They hold no styling of
     * their own, and SizeSpan holds pixels.
     */
    class BoldMarker

    class SizeSpan(val size: Int)

    class ColorSpan(val color: Int)
}

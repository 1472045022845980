/*
 * Draws guide annotations on top of the base mask: for each registered highlight rectangle it can
 * draw an arrow, wrapped title and content text (optionally on a stretched background), a button
 * whose bounds are kept for hit testing, and a figure image. addAnchor and addAnchorRect pass the
 * shape to the base class and store the data in guideDataMap. onDraw walks that map, and the y
 * returned by drawArrow seeds drawGuideData, which chains each drawTextInner result into the next
 * block's start. The helpers measure with textPaint's current size, so drawGuideData sets the size
 * before each text call. clickMaskArea adds the button rectangle to the base hit test, and clear
 * resets both.
 */
package com.jaldevel.drive.business.widget.mask

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.jaldevel.drive.R
import com.cyviren.compass.business.widget.mask.BaseMaskView
import com.cyviren.compass.business.widget.mask.GuideData
import com.jaldevel.drive.util.PixelUtils

// 新手引导蒙层
class NewBieMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseMaskView(context, attrs) {

    /**
     * Keyed by the highlight rectangle, so registering an equal RectF again replaces its data and
     * each rectangle carries one annotation.
     */
    private val guideDataMap = ArrayMap<RectF, GuideData>()

    private val paint = Paint()
    /**
     * Serves both as the gap around the arrow and as the line step between the two wrapped text
     * lines.
     */
    private var arrowPadding: Float = resources.getDimension(com.jaldevel.drive.base.R.dimen.dp_5_60)
    private var bgVerPadding: Float = resources.getDimension(com.jaldevel.drive.R.dimen.dp_6_60)
    private var contentPadding: Float = resources.getDimension(com.jaldevel.drive.R.dimen.dp_4_60)
    private val bgPadding: Float = resources.getDimension(com.jaldevel.drive.base.R.dimen.dp_2_60)

    /**
     * Bounds of the last button drawn; every entry with button text overwrites it in onDraw, so
     * only the last drawn one is hit-tested. It is null before drawing and after clear.
     */
    private var btnClickRectF: RectF? = null

    /**
     * One paint whose textSize is switched between title and content sizes during a draw pass;
     * every measureText result depends on the size last set.
     */
    private val textPaint = Paint().apply {
        color = ContextCompat.getColor(context, com.jaldevel.drive.base.R.color.FN_Payment_FF000000)
        style = Paint.Style.FILL
        textSize = resources.getDimension(com.jaldevel.drive.base.R.dimen.dp_14)
        isDither = true
        isAntiAlias = true
    }

    /**
     * The data is keyed by the rectangle getRectF returns at registration time.
     */
    fun addAnchor(anchor: View, data: GuideData) {
        super.addAnchor(anchor, data.shape)
        guideDataMap[getRectF(anchor)] = data
    }

    fun addAnchorRect(rectF: RectF, data: GuideData) {
        super.addAnchorRect(rectF, data.shape)
        guideDataMap[rectF] = data
    }

    /**
     * The arrow is drawn first because its returned y is where text placed above the rectangle
     * begins.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        guideDataMap.forEach {
            val startTop = drawArrow(it.key, canvas, it.value.showArrow, it.value.shape)
            drawGuideData(it.key, canvas, it.value, startTop)
        }
    }

    /**
     * For shape 0 the top is lifted as if the rectangle were a square of side max(width, height)
     * centred on it: a 200x100 rect at top 500 gives 500 - (100 - 50) = 450. With arrowPadding 10
     * and a 30px arrow, the arrow is drawn at 410 and 400 is returned; without an arrow 440 is
     * returned.
     */
    private fun drawArrow(rectF: RectF, canvas: Canvas, showArrow: Boolean, shape: Int): Float {
        val diff = rectF.width().coerceAtLeast(rectF.height())
        var startTop = if (shape == 0) {
            (rectF.top - (diff / 2 - rectF.height() / 2))
        } else rectF.top
        if (!showArrow) return startTop - arrowPadding
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.nb_arrow)
        val left = rectF.left + (rectF.right - rectF.left) / 2 - bitmap.width / 2
        startTop = startTop - arrowPadding - bitmap.height
        canvas.drawBitmap(bitmap, left, startTop, paint)
        return startTop - arrowPadding
    }

    private fun drawGuideData(rectF: RectF, canvas: Canvas, guideData: GuideData, startTop: Float) {
        // With neither title nor content, the button and figure are skipped too.
        if (guideData.title.isEmpty() && guideData.content.isEmpty()) return
        // The longer string by character count drives horizontal placement, button spacing and
        // figure placement.
        val longText = if (guideData.title.length > guideData.content.length) guideData.title else guideData.content
        val leftPosition = getLeftPosition(longText, rectF, guideData.titleBg)
        var textStartTop = startTop
        // Below-rectangle text ignores the arrow result and starts two contentPadding under the
        // rectangle.
        if (guideData.position == GUIDE_POSITION_BOTTOM) textStartTop = rectF.bottom + 2 * contentPadding

        // Without a button, text wraps at 70% of view width or at the rectangle width if that is
        // wider; with a button, at 60%.
        val maxLength =
            if (guideData.btnText.isEmpty()) (width * 0.7f).coerceAtLeast(rectF.right - rectF.left) else width * 0.6f
        // A background is only drawn when there is no button.
        val titleBg = guideData.titleBg && guideData.btnText.isEmpty()
        val isTitleTop = guideData.btnText.isNotEmpty() &&
            guideData.position == GUIDE_POSITION_BOTTOM
        // 标题在上时先画标题再画内容，否则先画内容再画标题
        val startTitleTop = if (isTitleTop) {
            textPaint.textSize = resources.getDimension(com.jaldevel.drive.base.R.dimen.dp_14)
            val titleTop = drawTextInner(canvas, guideData.title, leftPosition, textStartTop, maxLength,
                    titleBg, guideData.position, false)
            textPaint.textSize = resources.getDimension(2131427958)
            drawTextInner(canvas, guideData.content, leftPosition, titleTop, maxLength,
                    false, guideData.position, false)
        } else {
            textPaint.textSize = resources.getDimension(2131427958)
            val contentTop = drawTextInner(canvas, guideData.content, leftPosition, textStartTop, maxLength,
                    false, guideData.position, false)
            textPaint.textSize = resources.getDimension(com.jaldevel.drive.base.R.dimen.dp_14)
            drawTextInner(canvas, guideData.title, leftPosition, contentTop, maxLength,
                    titleBg, guideData.position, false)
        }
        // 点击区域
        if (guideData.btnText.isNotEmpty()) {
            // The button sits one bgVerPadding further along the flow direction from where the
            // last text block ended.
            val contentTop = if (guideData.position == GUIDE_POSITION_BOTTOM) {
                startTitleTop - bgVerPadding
            } else {
                startTitleTop + bgVerPadding
            }
            textPaint.textSize = resources.getDimension(2131427958)

            drawBtnClick(canvas, longText, maxLength, guideData, contentTop, leftPosition, resources.displayMetrics.widthPixels.toFloat())
        }
        // Only entries flagged isFirst get the figure image.
        if (!guideData.isFirst) return
        drawGuideMan(rectF, canvas, startTitleTop, leftPosition, maxLength, longText)
    }

    private fun drawBtnClick(
            canvas: Canvas,
            longText: String,
            maxLength: Float,
            guideData: GuideData,
            startTitleTop: Float,
            leftPosition: Float,
            widthPixels: Float) {
        // Measured width of the button label at the content text size set just before the call.
        val btnMaxLength = textPaint.measureText(guideData.btnText)
        // 计算左边到 按钮左边边的距离
        val btnLeftDistance = (widthPixels - leftPosition - textPaint.measureText(longText)) - 2 * bgPadding
        val startLeft: Float
        val btnLength: Float
        when {
            guideData.position == GUIDE_POSITION_BOTTOM -> {
                btnLength = (resources.displayMetrics.widthPixels * 0.6f)
                startLeft = leftPosition
            }
            else -> {
                // Above-rectangle buttons sit to the right of the text, at least 20% of screen
                // width wide or the space left of longText if larger.
                btnLength = (resources.displayMetrics.widthPixels * 0.2f).coerceAtLeast(btnLeftDistance)
                startLeft = getStartLeft(leftPosition, widthPixels, btnLength.coerceAtMost(btnMaxLength), longText, maxLength)
            }
        }
        // 计算点击区域左、右、高
        val left = btnLength.coerceAtMost(btnMaxLength) + startLeft
        // The touch height doubles when the label is wider than its budget, matching the two-line
        // wrap in drawTextInner.
        val diff = if (btnMaxLength > btnLength) contentPadding * 2 else contentPadding
        // Right edge is start + label width + 2 contentPadding: start 100, label 120, padding 8
        // gives 236.
        val touchRectF = RectF(startLeft, startTitleTop, left + 2 * contentPadding, diff + startTitleTop)
        btnClickRectF = touchRectF
        // Always laid out as a bottom block with background, so the button background grows
        // downward from startTitleTop.
        drawTextInner(canvas, guideData.btnText, startLeft, startTitleTop,
                btnLength.coerceAtMost(btnMaxLength), true, GUIDE_POSITION_BOTTOM, true)
    }

    /**
     * Places the button after the content block (content width capped at maxLength plus bgPadding
     * on both sides), pulled left so the button still fits: left 40, padding 4, content 300 gives
     * 348, below the cap 1080 - 120 - 12 = 948.
     */
    private fun getStartLeft(leftPosition: Float, widthPixels: Float, btnMaxLength: Float, longText: String, maxLength: Float): Float {
        val contentMaxLength = textPaint.measureText(longText).coerceAtMost(maxLength)
        return (leftPosition + 2 * bgPadding + contentMaxLength).coerceAtMost(widthPixels - btnMaxLength - bgVerPadding)
    }

    private fun drawGuideMan(rectF: RectF, canvas: Canvas, startTop: Float, leftPosition: Float, maxLength: Float, longText: String) {
        val top = rectF.top
        val height = rectF.bottom - rectF.top
        // Upper half is judged by the rectangle's vertical centre against screen height; it picks
        // the image and puts it 100dp below the rectangle, otherwise just above the text.
        val isTop = top + height / 2 < resources.displayMetrics.heightPixels / 2
        val bitmapId = if (isTop) R.drawable.lklrecord_hand_down_mask_view else R.drawable.lkl_photo_xiangce_icon_stickmanlistens_unfolded_right_message
        val bitmap = BitmapFactory.decodeResource(resources, bitmapId)
        // 目的地在左侧
        val lookLeft = (rectF.left + (rectF.right - rectF.left) / 2 < resources.displayMetrics.widthPixels / 2)
        val matrix = Matrix()
        // The condition reduces to !lookLeft; scaling by -1 around x = 0 draws the bitmap to the
        // left of the translated origin, which is why that branch keeps startLeft at least one
        // bitmap width.
        if (isTop && !lookLeft || !isTop && !lookLeft) matrix.setScale(-1f, 1f)
        val mStartTop = if (isTop) rectF.bottom + PixelUtils.dp2px(100f) else startTop - bitmap.height
        var startLeft = leftPosition
        val textMaxLength = if (textPaint.measureText(longText) > maxLength) maxLength else textPaint.measureText(longText)
        // When facing left the figure goes right of the text, pulled back if it would cross the
        // view's right edge.
        if (lookLeft) {
            startLeft += textMaxLength
            if (startLeft + bitmap.width > width) startLeft = (width - bitmap.width - contentPadding)
        } else {
            if (startLeft - bitmap.width < 0) startLeft = bitmap.width.toFloat()
        }
        canvas.save()
        canvas.translate(startLeft, mStartTop)
        canvas.drawBitmap(bitmap, matrix, paint)
        canvas.restore()
    }

    private fun drawTextInner(canvas: Canvas, longText: String, leftPosition: Float, startTitleTop: Float, maxLength: Float,
                              titleBg: Boolean, position: Int, fromBtn: Boolean): Float {
        // Returns the y where the next block should start; empty text leaves it unchanged.
        if (longText.isEmpty()) return startTitleTop
        var outerStartTop = startTitleTop
        var innerTopSec: Float
        // Despite its name this holds the measured width, and a width above maxLength means two
        // lines.
        val textHeight = textPaint.measureText(longText)
        val doubleLine = textHeight > maxLength
        if (position != GUIDE_POSITION_BOTTOM) {
            // Above the rectangle, two-line text moves up one line step so its second line ends on
            // the requested baseline.
            outerStartTop -= if (doubleLine) arrowPadding else 0f
        }
        if (titleBg) {
            val contentMaxLength = if (doubleLine) maxLength else textHeight
            val titleBgRect = drawTextBg(leftPosition, startTitleTop, contentMaxLength, canvas, doubleLine, position)
            // With a background the baseline sits contentPadding under the background top, and the
            // next block starts bgVerPadding beyond the background edge.
            outerStartTop = (titleBgRect.top + contentPadding)
            innerTopSec = if (position == GUIDE_POSITION_BOTTOM) titleBgRect.bottom + bgVerPadding else titleBgRect.top - bgVerPadding
        } else {
            // Without background the next start moves one or two line steps plus bgVerPadding,
            // down for bottom and up otherwise.
            innerTopSec = if (position == GUIDE_POSITION_BOTTOM) startTitleTop + (if (doubleLine) arrowPadding * 2 else arrowPadding) + bgVerPadding else startTitleTop - (if (doubleLine) arrowPadding * 2 else arrowPadding) - bgVerPadding
        }
        val subLeftPosition = leftPosition + bgPadding
        // Characters per line from the average character width: 600px over 30 chars is 20px each,
        // so a 400px limit gives 20.
        val subTitleLen = (maxLength / (textHeight / longText.length)).toInt()
        // Text longer than two lines is cut to subTitleLen chars plus the next subTitleLen - 3
        // with "..." appended, e.g. 20 + 17 + "...".
        if (longText.length > 2 * subTitleLen) {
            val longTitleArray = arrayOf(longText.substring(0, subTitleLen), longText.substring(subTitleLen, 2 * subTitleLen - 3) + "...")
            drawTextArray(longTitleArray, canvas, position, subLeftPosition, outerStartTop)
        } else if (doubleLine) {
            val longTitleArray = arrayOf(longText.substring(0, subTitleLen), longText.substring(subTitleLen, longText.length))
            drawTextArray(longTitleArray, canvas, position, subLeftPosition, outerStartTop)
        } else {
            canvas.drawText(longText, subLeftPosition, outerStartTop, textPaint)
        }
        return innerTopSec
    }

    /**
     * The second line's baseline is one arrowPadding below the first.
     */
    private fun drawTextArray(longTitleArray: Array<String>, canvas: Canvas, position: Int, subLeftPosition: Float, step1StartTitleTop: Float) {
        canvas.drawText(longTitleArray[0], subLeftPosition, step1StartTitleTop, textPaint)
        canvas.drawText(longTitleArray[1], subLeftPosition, step1StartTitleTop + arrowPadding, textPaint)
    }

    /**
     * Height is 2 bgVerPadding plus one or two line steps, extending down from startTop for bottom
     * and up otherwise; width is text width plus bgPadding on each side. The drawable is
     * rasterised at exactly that size on each call.
     */
    private fun drawTextBg(leftPosition: Float, startTop: Float, titleLength: Float, canvas: Canvas, doubleLine: Boolean, position: Int): Rect {
        val title1StartTop = if (position == GUIDE_POSITION_BOTTOM) startTop else startTop - 2 * bgVerPadding - (if (doubleLine) 2 * arrowPadding else arrowPadding)
        val title1EndTop = if (position == GUIDE_POSITION_BOTTOM) startTop + 2 * bgVerPadding + (if (doubleLine) 2 * arrowPadding else arrowPadding) else startTop
        val titleBgRect = Rect(leftPosition.toInt(), title1StartTop.toInt(), (leftPosition + titleLength + 2 * bgPadding).toInt(), title1EndTop.toInt())
        val titleBgId = R.drawable.new_bie_guide_bg
        val titleBg = resources.getDrawable(titleBgId)
        canvas.drawBitmap(titleBg.toBitmap(titleBgRect.width(), titleBgRect.height(), null), null, titleBgRect, paint)
        return titleBgRect
    }

    /**
     * Left edge for the text: rectangle left if it is wide enough, centred on the rectangle if the
     * nearer screen edge leaves room, otherwise aligned to its right edge when right of centre.
     * For a centre of 530, 300px text and a 1080 screen, min(530, 550) > 150 so 380 is returned.
     */
    private fun getLeftPosition(longText: String, rectF: RectF, hasBg: Boolean): Float {
        val titleLength = textPaint.measureText(longText).coerceAtMost(width * 0.7f)
        val rectCenterLeft = rectF.left + (rectF.right - rectF.left) / 2
        if (rectF.right - rectF.left >= titleLength) return rectF.left
        return if ((rectCenterLeft.coerceAtMost(resources.displayMetrics.widthPixels - rectCenterLeft)) > titleLength / 2 + (if (hasBg) contentPadding else 0f))
            rectCenterLeft - titleLength / 2
        else
            if (rectCenterLeft > width / 2) rectF.right - titleLength - (if (hasBg) contentPadding else 0f) else rectF.left
    }

    private fun clickInArea(x: Float, y: Float, rectF: RectF): Boolean {
        // Bounds are inclusive on all sides.
        return x in rectF.left..rectF.right && y in rectF.top..rectF.bottom
    }

    /**
     * A touch counts if the base class reports it or it lands in the last drawn button.
     */
    override fun clickMaskArea(x: Float, y: Float): Boolean {
        val maskArea = super.clickMaskArea(x, y)
        if (maskArea) return true
        val btnClickRectF = this.btnClickRectF
        if (btnClickRectF != null && clickInArea(x, y, btnClickRectF)) return true
        return false
    }

    /**
     * Also drops the button bounds so a stale area no longer counts as a hit.
     */
    override fun clear() {
        super.clear()
        guideDataMap.clear()
        btnClickRectF = null
    }

    /**
     * Only GUIDE_POSITION_BOTTOM is tested anywhere; any other value lays the text out above the
     * rectangle.
     */
    companion object {
        const val GUIDE_POSITION_TOP = 11
        const val GUIDE_POSITION_BOTTOM = 12
    }
}

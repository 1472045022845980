/*
 * Dims the whole view with a translucent fill and cuts holes around registered anchor areas, and
 * can optionally swallow every touch. Areas enter anchorMap through addAnchor or addAnchorRect as
 * a RectF paired with a shape code, and they stay until clear is called. onDraw XORs each shape's
 * path out of a full-view rectangle and fills the result. With no areas registered, nothing is
 * drawn.
 */
package com.cyviren.compass.business.widget.mask

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.valnetec.drive.R

/**
 * 基础图层，效果包含蒙层，高亮圆圈（矩形）、指定外部view事件穿透
 */
open class BaseMaskView : FrameLayout {

    /**
     * Shape codes stored in anchorMap. Any other value yields an empty path and so no hole.
     */
    companion object {
        const val SHAPE_CIRCLE = 0 // 圆形
        const val SHAPE_ELLIPSE = 1 // 椭圆形
        const val SHAPE_SQUARE = 2 // 正方形
    }

    /**
     * 是否拦截点击事件，拦截为true,不拦截为false
     */
    var interceptTouchEvent = false

    /**
     * 锚范围<高亮区域,形状>
     */
    private val anchorMap = ArrayMap<RectF, Int>()

    /**
     * 背景图路径
     */
    private val bgPath = Path()

    /**
     * 背景画笔
     */
    private val bgPaint: Paint

    /**
     * 锚点高亮区域到anchor的间距
     */
    private var highlightPadding = this.resources.getDimensionPixelSize(R.dimen.dimen_5dp)

    /**
     * 锚点高亮区（圆角）
     */
    private var squareRadius = this.resources.getDimension(R.dimen.dimen_15dp)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        bgPaint = Paint().apply {
            color = ContextCompat.getColor(context,R.color.black_60p_transparent)
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }
        // ViewGroups skip onDraw unless this is cleared, so the mask would never paint without it.
        setWillNotDraw(false)
        // Being clickable makes View's default touch handling consume events, which keeps them
        // from reaching views behind the mask.
        isClickable = true
    }

    /**
     * 获取锚点高亮区域图形原始路径
     */
    private fun getAnchorPath(rectF: RectF, shape: Int): Path {
        return Path().apply {
            // 坐标部分,从左到右，从上到下的顺序,记住坐标指的是在canvas上的位置
            when (shape) {
                // Radius is half the width; the height is ignored.
                SHAPE_CIRCLE -> addCircle(
                    (rectF.left + rectF.right) / 2,
                    (rectF.top + rectF.bottom) / 2, rectF.width() / 2, Path.Direction.CW
                )
                SHAPE_ELLIPSE -> addRoundRect(rectF, rectF.width() / 2, rectF.width() / 2, Path.Direction.CW)
                SHAPE_SQUARE -> addRoundRect(rectF, squareRadius, squareRadius, Path.Direction.CW)
            }
        }
    }

    /**
     * 设置anchor
     * [anchor] 锚点
     * [shape] 高亮形状 如果要跟anchor的轮廓一样，传值SHAPE_ELLIPSE
     */
    fun addAnchor(anchor: View, shape: Int) {
        // Bounds are captured now and do not follow the anchor if it later moves.
        anchorMap[getRectF(anchor)] = shape
    }

    /**
     * 设置anchor
     * [rect] 高亮区域
     * [shape] 高亮形状 如果要跟anchor的轮廓一样，传值SHAPE_ELLIPSE
     */
    fun addAnchorRect(rect: RectF, shape: Int) {
        // RectF keys compare by coordinates, so equal bounds replace the earlier shape.
        anchorMap[rect] = shape
    }

    open fun clear() {
        anchorMap.clear()
    }

    /**
     * 判断触摸点是否落在任一锚点高亮区域内
     * [x],[y] 触摸点的位置
     */
    open fun clickMaskArea(x: Float, y: Float): Boolean {
        // Tests only the padded rectangles, with edges inclusive, so a point near a circle's
        // corner still counts as inside.
        for (rect in anchorMap.keys) {
            if (x <= rect.right && x >= rect.left) {
                if (y <= rect.bottom && y >= rect.top) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 获取view的RectF
     * [anchor] 锚点
     */
    fun getRectF(anchor: View): RectF {
        // Works in window coordinates: a view at (40, 100), sized 60×50, with 5 px padding gives
        // (35, 95, 105, 155). When anchor.top is zero or negative, the top shifts down by -top and
        // the bottom uses anchor.bottom instead of the height.
        val arrays = IntArray(2)
        // 获取到view在窗口中的坐标
        anchor.getLocationInWindow(arrays)
        // 计算合适的坐标、绘制圆或矩形
        //     y
        //     |_ _ _ _ _
        //     |         |  height
        //     |         |
        //     |_ _ _ _ _ _ _ _ _ _
        // x       width
        return RectF(
            (arrays[0] - highlightPadding).toFloat(),
            if (anchor.top > 0) (arrays[1] - highlightPadding).toFloat() else (arrays[1] - anchor.top - highlightPadding).toFloat(),
            (arrays[0] + anchor.width + highlightPadding).toFloat(),
            if (anchor.top > 0) (arrays[1] + anchor.height + highlightPadding).toFloat() else (arrays[1] + anchor.bottom + highlightPadding).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        // 绘制矩形、圆
        if (anchorMap.isEmpty()) return
        bgPath.reset()
        // 蒙层区域
        bgPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        // Where two shapes overlap, XOR fills the overlap again.
        for (rect in anchorMap) {
            // 镂空区域
            bgPath.op(getAnchorPath(rect.key, rect.value), Path.Op.XOR)
        }
        canvas?.drawPath(bgPath, bgPaint)
    }

    /**
     * With interceptTouchEvent set, every event is consumed without View's press and click
     * handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 开启事件拦截时消费所有触摸事件
        return if (interceptTouchEvent) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * Recolors the mask paint rather than the view background.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        bgPaint.color = color
    }
}

/*
 * Builds a ShapeDrawable whose custom Shape paints a rounded rectangle filled with a linear
 * gradient and, optionally, a stroked rounded border. All geometry comes from the canvas width and
 * height at draw time. Colors are given as color resource ids and resolved through ContextCompat
 * against the application instance on every draw. The Paint passed to draw is not used. Fresh
 * Paint, Path and LinearGradient objects are built on each call.
 */
package com.cyviren.compass.shareresource.util

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.util.dp2px

object GradientDrawableFactory {
    /**
     * Pass 1 as orientation for a top-to-bottom gradient; any other value gives left-to-right.
     * bgColors are color resource ids, not color ints, and radius and borderSize both go through
     * dp2px before use.
     */
    fun createGradientDrawable(
        radius: Float,
        borderSize: Float,
        @ColorRes borderColor: Int,
        orientation: Int, // 0:horizontal, 1:vertical
        @ColorRes vararg bgColors: Int,
    ): ShapeDrawable {
        return ShapeDrawable(
            object : Shape() {
                override fun draw(
                    canvas: Canvas?,
                    paint: Paint?,
                ) {
                    // Resolving color resources needs a Context, so nothing at all is drawn when
                    // no application instance is available.
                    val context = BaseShellApplication.getInstance() ?: return
                    canvas?.run {
                        val path =
                            Path().apply {
                                // The fill path covers the whole canvas, and the same converted
                                // radius is used for both x and y, so the corners are circular
                                // arcs.
                                addRoundRect(
                                    0f,
                                    0f,
                                    canvas.width.toFloat(),
                                    canvas.height.toFloat(),
                                    radius.dp2px(),
                                    radius.dp2px(),
                                    Path.Direction.CW,
                                )
                            }

                        val bgPaint = Paint()
                        bgPaint.isAntiAlias = true
                        // LinearGradient with a color array needs at least two colors. An empty
                        // list becomes two transparent entries, and a single color A becomes [A,
                        // A], which yields a solid fill.
                        val colorList = bgColors.toMutableList()
                        if (colorList.isEmpty()) {
                            val transparentColor = R.color.transparent
                            colorList.add(transparentColor)
                            colorList.add(transparentColor)
                        } else if (colorList.size == 1) {
                            colorList.add(colorList[0])
                        }
                        // Positions are null, so the colors are spaced evenly along the gradient
                        // line, and CLAMP repeats the end colors beyond it. With orientation 1 the
                        // line runs from y=0 to the canvas height; otherwise it runs from x=0 to
                        // the canvas width.
                        bgPaint.shader =
                            if (orientation == 1) {
                                LinearGradient(
                                    0f,
                                    0f,
                                    0f,
                                    canvas.height.toFloat(),
                                    colorList
                                        .map { ContextCompat.getColor(context, it) }
                                        .toIntArray(),
                                    null,
                                    Shader.TileMode.CLAMP,
                                )
                            } else {
                                LinearGradient(
                                    0f,
                                    0f,
                                    canvas.width.toFloat(),
                                    0f,
                                    colorList
                                        .map { ContextCompat.getColor(context, it) }
                                        .toIntArray(),
                                    null,
                                    Shader.TileMode.CLAMP,
                                )
                            }
                        // The fill is drawn before the border so the stroke paints on top of it.
                        drawPath(path, bgPaint)

                        val strokeWidth = borderSize.dp2px()
                        // A borderSize that converts to 0 or less skips the border entirely.
                        if (strokeWidth > 0) {
                            val borderPath =
                                Path().apply {
                                    // A stroke is centered on its path. With an inset equal to the
                                    // full stroke width, a 4px border on a 100px-wide canvas uses
                                    // a path from 4 to 96 and paints from 2 to 6 on the left edge,
                                    // half a width inside the canvas. The corner radius is not
                                    // reduced for this inset.
                                    addRoundRect(
                                        strokeWidth,
                                        strokeWidth,
                                        canvas.width - strokeWidth,
                                        canvas.height - strokeWidth,
                                        radius.dp2px(),
                                        radius.dp2px(),
                                        Path.Direction.CW,
                                    )
                                }

                            val borderPaint =
                                Paint().apply {
                                    isAntiAlias = true
                                    setStrokeWidth(borderSize.dp2px())
                                    style = Paint.Style.STROKE
                                    color = ContextCompat.getColor(context, borderColor)
                                }
                            drawPath(borderPath, borderPaint)
                        }
                    }
                }
            },
        )
    }
}

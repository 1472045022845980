package com.cyviren.compass.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min

/**
 * An image view that shows its image cropped to the largest centred circle (centre-crop scaling).
 * A drawable that is not a bitmap is first drawn into one of [setBitmapConfig]'s config.
 */
open class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()

    fun setBitmapConfig(config: Bitmap.Config) {
        bitmapConfig = config
        invalidate()
    }

    private fun toBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, bitmapConfig)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable ?: return
        val contentW = width - paddingLeft - paddingRight
        val contentH = height - paddingTop - paddingBottom
        if (contentW <= 0 || contentH <= 0) return
        val bitmap = toBitmap(drawable) ?: return
        val scale = max(contentW.toFloat() / bitmap.width, contentH.toFloat() / bitmap.height)
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(
            paddingLeft + (contentW - bitmap.width * scale) / 2f,
            paddingTop + (contentH - bitmap.height * scale) / 2f
        )
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(shaderMatrix)
        }
        val radius = min(contentW, contentH) / 2f
        canvas.drawCircle(paddingLeft + contentW / 2f, paddingTop + contentH / 2f, radius, paint)
    }
}

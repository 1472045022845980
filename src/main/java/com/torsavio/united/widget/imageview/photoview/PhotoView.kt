package com.torsavio.united.widget.imageview.photoview

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that zooms and pans through its [PhotoViewAttacher].
 */
open class PhotoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    val attacher: PhotoViewAttacher = PhotoViewAttacher(this)

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The constructor of ImageView may set a drawable before the attacher exists.
        @Suppress("SENSELESS_COMPARISON")
        if (attacher != null) attacher.update()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        attacher.update()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        attacher.update()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        if (changed) attacher.update()
        return changed
    }

    fun getScale(): Float = attacher.getScale()

    fun setScale(scale: Float, animate: Boolean) = attacher.setScale(scale, animate)

    fun setZoomable(zoomable: Boolean) {
        attacher.zoomable = zoomable
        if (!zoomable) attacher.setScale(attacher.minimumScale, false)
    }

    fun setOnViewTapListener(listener: OnViewTapListener?) {
        attacher.onViewTapListener = listener
    }

    fun setOnScaleChangeListener(listener: OnScaleChangedListener?) {
        attacher.onScaleChangedListener = listener
    }

    fun setOnViewMoveListener(listener: PhotoViewAttacher.OnViewMoveListener?) {
        attacher.onViewMoveListener = listener
    }

    fun resetSuppMatrix() = attacher.resetSuppMatrix()

    fun applyMatrix() = attacher.applyMatrix()
}

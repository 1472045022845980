package com.torsavio.united.widget.imageloader

import android.widget.ImageView

/** Loads pictures into the widgets' image views; the app hands in its own image loader. */
interface IImageLoader {
    fun loadImage(imageView: ImageView, url: String?, crossFade: Boolean = true)
}

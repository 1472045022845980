package com.cyviren.compass.base.imageloader

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.jaldevel.drive.kernel.BaseShellApplication
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads avatars and pictures by URL into image views (Glide), with a placeholder while loading and
 * on failure. [removeCache] makes the next load of a URL fetch it again; [cacheAvatar] keeps the
 * user's own avatar on disk, shown where no avatar URL is known.
 */
class ImageLoader private constructor() {

    private var context: Context? = null
    private val versions = ConcurrentHashMap<String, Long>()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun initialize() {
        if (context == null) {
            context = BaseShellApplication.getContext()
        }
    }

    private fun contextOf(view: ImageView): Context = context ?: view.context.applicationContext

    private fun avatarFile(context: Context) = File(context.cacheDir, AVATAR_FILE)

    /** Shows [url] in [imageView]; [placeholder] while it loads, when it fails or when there is no URL. */
    fun displayImage(url: String?, @DrawableRes placeholder: Int, imageView: ImageView?) {
        imageView ?: return
        val ctx = contextOf(imageView)
        val model: Any? = if (url.isNullOrBlank()) avatarFile(ctx).takeIf { it.isFile } else url
        if (model == null) {
            Glide.with(imageView).clear(imageView)
            imageView.setImageResource(placeholder)
            return
        }
        val key = model.toString()
        Glide.with(imageView)
            .load(model)
            .apply(
                RequestOptions()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .signature(ObjectKey(key + "#" + (versions[key] ?: 0L)))
            )
            .into(imageView)
    }

    fun load(url: String?, @DrawableRes placeholder: Int, imageView: ImageView?) = displayImage(url, placeholder, imageView)

    fun display(url: String?, @DrawableRes placeholder: Int, imageView: ImageView?) = displayImage(url, placeholder, imageView)

    fun loadAvatar(url: String?, @DrawableRes placeholder: Int, imageView: ImageView?) = displayImage(url, placeholder, imageView)

    fun displayAvatar(url: String?, @DrawableRes placeholder: Int, imageView: ImageView?) = displayImage(url, placeholder, imageView)

    /** A thumbnail; with [cache] false it is neither read from nor kept in the caches. */
    fun loadThumbnailView(url: String?, @DrawableRes placeholder: Int, imageView: ImageView?, cache: Boolean) {
        imageView ?: return
        if (url.isNullOrBlank()) {
            Glide.with(imageView).clear(imageView)
            imageView.setImageResource(placeholder)
            return
        }
        val options = RequestOptions().placeholder(placeholder).error(placeholder).centerCrop()
            .let { if (cache) it else it.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) }
        Glide.with(imageView).load(url).apply(options).into(imageView)
    }

    /** The next load of [url] fetches it again instead of using what is cached. */
    fun removeCache(url: String?) {
        if (url.isNullOrBlank()) return
        versions[url] = System.currentTimeMillis()
    }

    /** Keeps the user's avatar image (encoded bytes); null or empty removes it. */
    fun cacheAvatar(bytes: ByteArray?) {
        val ctx = context ?: BaseShellApplication.getContext() ?: return
        val file = avatarFile(ctx)
        if (bytes == null || bytes.isEmpty()) {
            file.delete()
        } else {
            runCatching { file.writeBytes(bytes) }
        }
        versions[file.toString()] = System.currentTimeMillis()
    }

    companion object {
        private const val AVATAR_FILE = "user_avatar.img"

        private val sharedLoader by lazy { ImageLoader() }

        @JvmStatic
        fun getInstance(): ImageLoader = sharedLoader

        @JvmStatic
        fun get(): ImageLoader = sharedLoader

        @JvmStatic
        fun getLoader(): ImageLoader = sharedLoader

        @JvmStatic
        fun load(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) =
            sharedLoader.displayImage(url, placeholder, imageView)
    }
}

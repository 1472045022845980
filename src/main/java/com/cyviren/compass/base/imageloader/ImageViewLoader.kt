package com.cyviren.compass.base.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import java.io.File

/**
 * Loads pictures into image views by URL, and media files by path: a local file straight from
 * disk, a cloud file as its thumbnail from the thumbnail server (through [GlideImageLoader], which keys
 * its cache to the file's md5).
 */
object ImageViewLoader {

    /** Shows [url]; [placeHolderRes] (0 for none) while it loads, when it fails and when there is no URL. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        imageView: ImageView?,
        url: String?,
        @DrawableRes placeHolderRes: Int = 0,
        listener: GlideLoadingListener<Drawable>? = null
    ) {
        imageView ?: return
        if (url.isNullOrBlank()) {
            Glide.with(imageView.context.applicationContext).clear(imageView)
            if (placeHolderRes != 0) imageView.setImageResource(placeHolderRes) else imageView.setImageDrawable(null)
            return
        }
        var options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
        if (placeHolderRes != 0) options = options.placeholder(placeHolderRes).error(placeHolderRes)
        Glide.with(imageView.context.applicationContext)
            .load(url)
            .apply(options)
            .into(HeaderAwareDataObserver(imageView, listener))
    }

    /** Shows a media file: from disk when [isLocalFile], else its thumbnail at the grid size. */
    @JvmStatic
    fun loadImage(imageView: ImageView?, context: Context, path: String?, md5: String?, isLocalFile: Boolean) =
        loadThumbnail(imageView, context, path, md5, isLocalFile)

    @JvmStatic
    fun load(imageView: ImageView?, url: String?, @DrawableRes placeHolderRes: Int) =
        loadImage(imageView, url, placeHolderRes)

    @JvmStatic
    @JvmOverloads
    fun load(imageView: ImageView?, context: Context, path: String?, md5: String? = null, localPath: Boolean) =
        loadThumbnail(imageView, context, path, md5, localPath)

    @JvmStatic
    fun loadInto(imageView: ImageView?, url: String?) = loadImage(imageView, url)

    /** A media file's picture at [sizeType]; [listener] hears each step of the load. */
    @JvmStatic
    @JvmOverloads
    fun loadThumbnail(
        imageView: ImageView?,
        context: Context,
        path: String?,
        md5: String?,
        isLocalFile: Boolean,
        sizeType: ThumbnailSizeType = ThumbnailSizeType.THUMBNAIL_SIZE_96,
        listener: GlideLoadingListener<*>? = null
    ) {
        imageView ?: return
        if (path.isNullOrEmpty()) {
            Glide.with(context.applicationContext).clear(imageView)
            imageView.setImageDrawable(null)
            return
        }
        if (isLocalFile) {
            val size = GlideImageLoader.getInstance().thumbnailHelper.getThumbnailSize(sizeType)
            Glide.with(context.applicationContext)
                .load(File(path))
                .apply(RequestOptions().override(size.width, size.height).centerCrop())
                .into(HeaderAwareDataObserver(imageView, listener))
        } else {
            GlideImageLoader.getInstance().loadThumbnail(
                SimpleFileInfo(path, md5), -1, -1, -1, true, sizeType, imageView, listener
            )
        }
    }

    @JvmStatic
    @JvmOverloads
    fun displayThumbnail(
        imageView: ImageView?,
        context: Context,
        path: String?,
        md5: String?,
        isLocalFile: Boolean,
        sizeType: ThumbnailSizeType = ThumbnailSizeType.THUMBNAIL_SIZE_96,
        listener: GlideLoadingListener<*>? = null
    ) = loadThumbnail(imageView, context, path, md5, isLocalFile, sizeType, listener)
}

fun ImageView.loadImage(url: String?, @DrawableRes placeHolderRes: Int = 0) =
    ImageViewLoader.loadImage(this, url, placeHolderRes)

fun ImageView.load(context: Context, path: String?, md5: String?, localPath: Boolean) =
    ImageViewLoader.loadThumbnail(this, context, path, md5, localPath)

fun ImageView.loadThumbnail(
    context: Context,
    path: String?,
    md5: String?,
    isLocalFile: Boolean,
    sizeType: ThumbnailSizeType = ThumbnailSizeType.THUMBNAIL_SIZE_96
) = ImageViewLoader.loadThumbnail(this, context, path, md5, isLocalFile, sizeType)

fun ImageView.im2ImageWithFilePathV3(context: Context, path: String?, md5: String?, isLocalFile: Boolean) =
    ImageViewLoader.loadThumbnail(this, context, path, md5, isLocalFile)

fun ImageView.displayWithUrlV4(url: String?) = ImageViewLoader.loadImage(this, url)

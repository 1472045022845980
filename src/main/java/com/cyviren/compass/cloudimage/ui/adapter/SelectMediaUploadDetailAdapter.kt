/*
 * Builds ViewPager pages that preview local files from a fixed CloudFile list. instantiateItem
 * inflates a new page, tags it with a BaseViewHolder and binds it. bindItem stores the page's
 * CloudFile in the itemView tag and starts a Glide load with a DetailLoadingListener. That
 * listener compares the tag with its own file before changing the page, so callbacks that arrive
 * after the page shows something else are ignored. Videos are not zoomable, get a play button that
 * opens the local media, and show a duration label placed relative to the loaded image's height.
 */
package com.cyviren.compass.cloudimage.ui.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.base.util.file.getFileName
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.format.formatDuration
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView
import com.torsavio.united.widget.visible
import com.cyviren.compass.base.imageloader.GlideLoadingListener
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.ref.WeakReference

@Tag("SelectMediaUploadDetailAdapter")
internal class SelectMediaUploadDetailAdapter(private val cloudFiles: List<CloudFile>) : PagerAdapter() {
    /**
     * Built once on first use and shared by all pages. It sets an error drawable and a fixed
     * full-screen thumbnail size, turns off animation, and prefers RGB_565, which uses half the
     * memory per pixel of ARGB_8888.
     */
    private val requestOptions: RequestOptions by lazy {
        val options = RequestOptions()
        val size = GlideImageLoader.getInstance().thumbnailHelper.getSize(ThumbnailSizeType.THUMBNAIL_FULL_SCREEN_SIZE)
        options.error(R.drawable.image_preview_error)
        options.override(size.width, size.height)
        options.dontAnimate()
        options.format(DecodeFormat.PREFER_RGB_565)
        options
    }
    /**
     * Passed to DetailLoadingListener as minMargin, the lower bound for the duration label's
     * bottom margin.
     */
    private val tvDurationMinMarginBottom by lazy {
        DeviceInfoUtils.dp2px(100f)
    }
    /**
     * Passed to DetailLoadingListener as offset, which is added to the computed margin, not used
     * as a minimum.
     */
    private val minMarginImgBottom by lazy {
        DeviceInfoUtils.dp2px(20f)
    }

    /**
     * 绑定itemView
     */
    private fun bindItem(view: View, position: Int) {
        // A view without a BaseViewHolder tag is left unbound.
        val viewHolder = (view.tag as? BaseViewHolder) ?: return
        val image = viewHolder.findViewById<GalleryPhotoView>(R.id.image)
        val cloudFile = cloudFiles[position]
        // This tag is the identity that DetailLoadingListener checks before it touches the page.
        viewHolder.itemView.tag = cloudFile
        // Whether the file is a video is decided only from the file name of localUrl.
        val isVideo = FileType.getType(cloudFile.localUrl.getFileName(), false) == FileType.VIDEO
        viewHolder.setVisible(R.id.video_play_button, isVideo)
        image.setZoomable(!isVideo)
        // The loading indicator shows and the duration label stays hidden until the listener
        // reports a result.
        viewHolder.setVisible(R.id.image_loading, true)
        viewHolder.setVisible(R.id.tv_duration, false)
        GlideImageLoader.getInstance().loadImageWithRequest(
            cloudFile.localUrl,
            requestOptions, image,
            DetailLoadingListener(
                WeakReference(viewHolder),
                cloudFile,
                isVideo,
                tvDurationMinMarginBottom,
                minMarginImgBottom
            )
        )
        // Opening the media needs a FragmentActivity context. Otherwise the tap does nothing.
        viewHolder.setOnClick(R.id.video_play_button) {
            if (!isVideo) {
                return@setOnClick
            }
            val activity = it.context as? FragmentActivity
            if (activity == null) {
                return@setOnClick
            }
            DriveContext.openLocalMedia(activity, cloudFile.localUrl)
        }
    }

    /**
     * The page object is the view itself, as returned by instantiateItem, so it can be removed
     * directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * 获取指定位置文件信息
     * @param position  位置
     */
    fun getFile(position: Int): CloudFile? {
        return cloudFiles.getOrNull(position)
    }

    override fun getCount(): Int {
        return cloudFiles.size
    }

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent, which is why the lint warning is suppressed. addView below
        // attaches it.
        val view = View.inflate(
            container.context,
            R.layout.cloud_image_item_select_media_upload_detail,
            null
        )
        if (view.tag == null) {
            view.tag = BaseViewHolder(view)
        }
        // setSafeMode(true) is called on the loading animation before binding shows it.
        view.findViewById<DynamicHostLottieView>(R.id.image_loading).setSafeMode(true)
        bindItem(view, position)
        container.addView(view)
        return view
    }

    /**
     * Matches the object returned by instantiateItem, which is the page view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * The holder is held weakly so that a pending load does not keep a destroyed page alive.
     */
    internal class DetailLoadingListener(
        private val holder: WeakReference<BaseViewHolder>,
        private val cloudFile: CloudFile,
        private val isVideo: Boolean,
        private val minMargin: Int,
        private val offset: Int,
    ) : GlideLoadingListener<Drawable> {
        /**
         * Looked up once when the listener is created. It is null if the holder is already gone.
         */
        private val photoView =
            holder.get()?.findViewById<GalleryPhotoView>(R.id.image)

        override fun onLoadFailed(imageView: View, drawable: Drawable?) {
            // A failed load hides the spinner and turns off zoom, but only if the page still shows
            // this file.
            if (holder.get()?.itemView?.tag == cloudFile) {
                holder.get()?.setVisible(R.id.image_loading, false)
                photoView?.setZoomable(false)
            }
        }

        override fun onLoadStarted(imageView: View, drawable: Drawable?) {
        }

        override fun onResourceReady(imageView: View, resource: Drawable) {
            if (holder.get()?.itemView?.tag != cloudFile) {
                return
            }
            holder.get()?.setVisible(R.id.image_loading, false)
            if (!isVideo) {
                return
            }
            // Centres the label's bottom margin on the image and then adds the offset. For
            // example, with a screen height of 2000, an image height of 800 and an offset of 60,
            // the result is 1000 - 400 + 60 = 660. With an image height of 1800 the result is 160,
            // which is raised to minMargin if minMargin is larger.
            val margin =
                (DeviceInfoUtils.getScreenHeight() / 2 - resource.intrinsicHeight / 2 + offset).coerceAtLeast(
                    minMargin
                )
            val view = holder.get()?.findViewById<TextView>(R.id.tv_duration)
            // The duration is formatted with formatDuration, passing false.
            view?.text = cloudFile.duration.formatDuration(false)
            view?.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = margin
            }
            view?.visible()
        }

        override fun onLoadCleared(imageView: View, drawable: Drawable?) {
        }
    }
}

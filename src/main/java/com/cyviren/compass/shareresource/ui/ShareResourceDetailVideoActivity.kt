package com.cyviren.compass.shareresource.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.embedded.player.ui.video.HybridVideoPlayActivity
import com.cyviren.compass.shareresource.isSeriesData
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import java.io.Serializable

/**
 * The player page of a shared video resource: the hybrid player plays the video URL from the
 * intent, and its vertical fragment is DetailVerticalPlayerFragment, which shows the resource's
 * detail (DetailContentFragment) below the player. Callers build the intent with [buildIntent] or
 * [createIntent] from the resource and its video URL.
 */
@Tag("ShareResourceDetailVideoActivity")
internal class ShareResourceDetailVideoActivity : HybridVideoPlayActivity() {

    companion object {
        private const val EXTRA_DETAIL_OBJECT = "param_share_resource_detail_object"
        private const val EXTRA_FROM = "push_from"
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_MD5 = "md5"

        /**
         * [title], [md5] and [fsId] name one episode of a series; left empty they fall back to the
         * resource's own file. [progress] is the start position in milliseconds (0 = from the
         * start or from the watch record).
         */
        fun buildIntent(
            context: Context,
            videoUrl: String,
            shareResourceDataItem: ShareResourceDataItem,
            from: Int = 2,
            index: Int = 0,
            title: String = "",
            md5: String = "",
            fsId: Long = 0L,
            fromPip: Boolean = false,
            progress: Long = 0L
        ): Intent {
            val shareInfo = shareResourceDataItem.shareInfo
            val fileTitle = ShareResourceUtils.getFileNameWithoutExtension(shareInfo)
                .ifEmpty { shareResourceDataItem.resourceInfo.name }
            return Intent(context, ShareResourceDetailVideoActivity::class.java).apply {
                putExtra("product_detail_url", videoUrl)
                putExtra(EXTRA_DETAIL_OBJECT, shareResourceDataItem as Serializable)
                putExtra(EXTRA_FROM, from)
                putExtra(EXTRA_INDEX, index)
                putExtra(Intent.EXTRA_TITLE, title)
                putExtra(EXTRA_MD5, md5)
                putExtra("param_media_title", title.ifEmpty { fileTitle })
                putExtra("param_media_fsid", if (fsId != 0L) fsId else shareInfo.fsId)
                putExtra("param_media_stats_md5", md5.ifEmpty { shareInfo.md5 })
                putExtra("param_media_uk", shareInfo.uk)
                putExtra("param_media_shareId", shareInfo.shareId)
                putExtra("param_media_path", shareInfo.path)
                putExtra("param_media_duration", shareInfo.duration)
                putExtra("param_media_share_res_id", shareResourceDataItem.resourceInfo.id)
                putExtra("param_share_resource_kind", shareResourceDataItem.resourceInfo.kind)
                if (progress > 0) putExtra("KEY_PROGRESS", progress)
            }
        }

        /**
         * Opens the resource's own video, at episode [showDetails] of a series (-1: none chosen).
         */
        fun buildIntent(
            context: Context,
            resourceId: String,
            resource: ShareResourceDataItem,
            showDetails: Int,
            currentPdItemPosition: Int,
            action: String,
            transitionView: String,
            restoreTimeStamp: Long,
            isAutoPlay: Boolean = true
        ): Intent = buildIntent(
            context,
            ShareResourceUtils.getShareVideoUrlOrEmpty(resource),
            resource,
            from = 2,
            index = showDetails.coerceAtLeast(0),
            progress = restoreTimeStamp
        )

        /** Opens episode [currentIndex] of a series at [playProgress]. */
        fun createIntent(
            activity: Context,
            videoUrl: String,
            info: ShareResourceDataItem,
            shareFrom: Int,
            currentIndex: Int,
            videoTitle: String,
            pickCode: String,
            fsId: Long,
            playProgress: Long,
            openCollect: Boolean
        ): Intent = buildIntent(
            activity, videoUrl, info, shareFrom, currentIndex,
            title = videoTitle, md5 = pickCode, fsId = fsId, progress = playProgress
        )
    }

    private val dataItem: ShareResourceDataItem?
        get() = intent?.getSerializableExtra(EXTRA_DETAIL_OBJECT) as? ShareResourceDataItem

    override val fragmentContainerId: Int
        get() = R.id.product_detail

    override fun onInitPlayView() {
        isSeries = dataItem?.isSeriesData() == true
    }

    override fun getMD5ForStats(): String? = intent.getStringExtra("param_media_stats_md5")

    override val derivedVerticalPlayFragment: Fragment?
        get() {
            val item = dataItem ?: return null
            return DetailVerticalPlayerFragment.newInstance(
                item.resourceInfo.id,
                item.resourceInfo.kind,
                item,
                intent.getIntExtra(EXTRA_INDEX, 0),
                intent.getStringExtra(Intent.EXTRA_TITLE).orEmpty().ifEmpty { item.resourceInfo.name },
                -1
            )
        }
}

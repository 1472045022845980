/*
 * Builds the album list for the local media picker. It asks TimelineRepository for the per-folder
 * buckets of one media type for the current account. It then maps that LiveData so that a combined
 * bucket sits first in the list. The combined bucket's title is the pictures string when mediaType
 * equals the image type, and the videos string for any other value.
 */
package com.cyviren.compass.cloudimage.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.cloudimage.domain.TimelineRepository
import com.cyviren.compass.cloudimage.model.Bucket

class GetLocalMediaBucketsUseCase(
        private val context: Context,
        private val owner: LifecycleOwner,
        private val mediaType: Int
) : UseCase<LiveData<ArrayList<Bucket>>, () -> LiveData<ArrayList<Bucket>>> {
    override val action: () -> LiveData<ArrayList<Bucket>> = {
        val uid = Account.getInstance().accessToken
        val allMediaTitle = context.getString(if (mediaType == MediaTypes.TYPE_IMAGE.mediaType) {
            R.string.all_picture
        } else {
            R.string.all_videos
        })
        LiveDataUtils.map(TimelineRepository(context).getLocalMediaBuckets(owner, uid, mediaType)) { buckets ->
            var size = 0
            buckets?.apply {
                for (bucket in buckets) {
                    size += bucket.count
                }
            }
            // Read before the insert below, so the cover comes from the first real bucket. If the
            // list is empty, the cover path falls back to an empty path.
            val topBucket = buckets?.getOrNull(0)
            // Prepend a bucket that covers all media, using the first bucket's cover image
            buckets?.apply {
                add(
                        0,
                        Bucket(
                                "-1",
                                allMediaTitle,
                                size,
                                topBucket?.imgPath ?: "",
                        )
                )
            }
            buckets
        }
    }
}

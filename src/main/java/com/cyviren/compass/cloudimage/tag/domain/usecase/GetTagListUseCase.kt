/*
 * Turns the account's image tag cursor into a live, sorted list of tag groups. Each call of action
 * reads the access token and returns a CursorLiveData. Its query asks DefaultCloudImageRepository
 * for the tag cursor, and its convert step runs buildTagGroups and then orders the groups with
 * TagGroupOrderComparator. buildTagGroups folds consecutive rows that share a tag id into one
 * TagGroup, with a row count, up to three covers and the name from ImageTag.readLocalizedName.
 */
package com.cyviren.compass.cloudimage.tag.domain.usecase

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.asSequence
import com.cyviren.compass.account.Account
import com.cyviren.compass.cloudimage.domain.DefaultCloudImageRepository
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.tag.model.ImageTag
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.cloudimage.tag.model.ThumbnailInfo

class GetTagListUseCase(
    context: Context,
) : UseCase<LiveData<List<TagGroup>>, () -> LiveData<List<TagGroup>>> {

    private val repository = DefaultCloudImageRepository()

    /**
     * The token is read once per call of action and captured by the query lambda, so any re-run of
     * that query uses the same token.
     */
    override val action: () -> LiveData<List<TagGroup>> = {
        val accessToken = Account.accessToken
        CursorLiveData(
            convert = {
                val tagGroups = buildTagGroups(it)
                // 按数量降序排列，标签2000排在最后
                if (tagGroups.size > 1) {
                    tagGroups.sortWith(TagGroupOrderComparator())
                }
                tagGroups
            },
            query = {
                repository.queryImageTagCursor(context, accessToken)
            }
        )
    }


    private class TagGroupOrderComparator : Comparator<TagGroup> {

        /**
         * Compares o2's key with o1's key, which puts larger counts first. The key is -1 for tag
         * 2000 and the count otherwise, and every built group counts at least one row, so tag 2000
         * sorts last. Example: counts 5 and 9 give 9.compareTo(5) = 1, so the 5 group goes after
         * the 9 group.
         */
        override fun compare(o1: TagGroup, o2: TagGroup): Int {
            val first = when {
                o2.tagId == 2000L -> -1
                else -> o2.count
            }
            val second = when {
                o1.tagId == 2000L -> -1
                else -> o1.count
            }
            return first.compareTo(second)
        }

    }

    /**
     * 从Cursor构建TagGroup列表
     * @param cursor 相册标签Cursor，参见[DefaultCloudImageRepository.queryImageTagCursor]
     */
    private fun buildTagGroups(cursor: Cursor): MutableList<TagGroup> {
        // Rows must arrive grouped by tag id, because a group closes only when the id changes
        // between kept rows. A tag split over two runs yields two TagGroups, and an empty cursor
        // yields an empty list.
        val tagGroupList = mutableListOf<TagGroup>()
        var currentTagId = -1L
        var currentTagName = ""
        var currentCount = 0
        var thumbnails = mutableListOf<ThumbnailInfo>()
        cursor.asSequence().forEach {
            val tagIdIndex = it.getColumnIndex(ImageTagContract.TAG_ID.toString())
            // A missing column, an empty value or non-numeric text all fall back to -1, the same
            // value used as the marker for no group yet.
            val tagId = (if (tagIdIndex >= 0) {
                try {
                    val value: String? = it.getString(tagIdIndex)
                    if (value.isNullOrEmpty()) null else value.toLong()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: -1L
            // Rows without a parsable fs id are skipped before any grouping or counting, and
            // return@forEach moves on to the next row.
            val fsIdIndex = it.getColumnIndex(CloudMediaContract.FS_ID.toString())
            val fsId = (if (fsIdIndex >= 0) {
                try {
                    val value: String? = it.getString(fsIdIndex)
                    if (value.isNullOrEmpty()) null else value.toLong()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: return@forEach
            // 如果tagId不同，则说明是新的标签
            if (currentTagId != tagId && currentTagId != -1L) {
                // 先封装之前的标签组
                thumbnails.takeIf { list -> list.size > 1 }?.sortByDescending {
                    it.dateTaken
                }
                // currentTagName holds the name read from the last row of the group being closed.
                tagGroupList += TagGroup(thumbnails, currentTagName, currentTagId, currentCount)
                thumbnails = mutableListOf()
                currentCount = 0
            }
            val serverPathIndex = it.getColumnIndex(CloudMediaContract.SERVER_PATH.toString())
            val serverPath = (if (serverPathIndex >= 0) {
                try {
                    it.getString(serverPathIndex)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }).orEmpty()
            val md5Index = it.getColumnIndex(CloudMediaContract.FILE_MD5.toString())
            val md5 = (if (md5Index >= 0) {
                try {
                    it.getString(md5Index)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }).orEmpty()
            val dateTakenIndex = it.getColumnIndex(CloudMediaContract.DATE_TAKEN.toString())
            val dateTaken = (if (dateTakenIndex >= 0) {
                try {
                    val value: String? = it.getString(dateTakenIndex)
                    if (value.isNullOrEmpty()) null else value.toLong()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: -1L
            val thumbnail = ThumbnailInfo(serverPath, md5, dateTaken)
            currentTagName = ImageTag.readLocalizedName(it)
            // The count covers every kept row of the tag, not just the covers.
            currentCount += 1
            if (thumbnails.size >= 3) {
                // 替换第一个拍摄时间早于当前的封面
                for (index in thumbnails.indices) {
                    if (thumbnails[index].dateTaken < thumbnail.dateTaken) {
                        thumbnails[index] = thumbnail
                        break
                    }
                }
            } else {
                thumbnails.add(thumbnail)
            }

            currentTagId = tagId
        }
        // 封装尾部标签组
        if (thumbnails.isNotEmpty()) {
            thumbnails.takeIf { list -> list.size > 1 }?.sortByDescending {
                it.dateTaken
            }
            tagGroupList += TagGroup(thumbnails, currentTagName, currentTagId, currentCount)
        }
        return tagGroupList
    }

}

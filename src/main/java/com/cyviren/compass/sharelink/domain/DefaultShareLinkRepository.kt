/*
 * Deletes share links together with their file rows, and writes a file's notice type, in the local
 * tables reached through content-provider URIs scoped by the user id. Each method runs its work
 * inside a contentResolver block.
 */
package com.cyviren.compass.sharelink.domain

import android.content.Context
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.sharelink.model.ShareLinkContract
import com.cyviren.compass.sharelink.model.ShareLinkFileContract
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract

/**
 * 被动分享列表默认实现，用于处理数据库操作
 */
@Tag("DefaultShareLinkRepository")
class DefaultShareLinkRepository : ShareLinkRepository {

    /**
     * 批量删除分享链接及关联文件
     */
    fun deleteShareLink(context: Context, uid: String, shareLinkIds: LongArray) {
        context.contentResolver {
            // The same id array also selects file rows by SHARE_ID, so every file listed under a
            // removed link goes with it.
            ShareLinkContract.shareLinkUri(uid).delete(context)
                .where(ShareLinkContract.ID).values(shareLinkIds)

            ShareLinkFileContract.filesUri(uid).delete(context)
                .where(ShareLinkFileContract.SHARE_ID).values(shareLinkIds)
        }
    }

    fun updateShareFileNoticeType(
        context: Context,
        uid: String,
        fsId: Long,
        noticeType: Int
    ) {
        context.contentResolver {
            // Passes a ContentValues holding the fsId and notice type to the per-user notice URI.
            ShareLinkFileNoticeContract.noticeUri(uid) + ContentValues {
                ShareLinkFileNoticeContract.fsIdColumn - fsId
                ShareLinkFileNoticeContract.noticeTypeColumn - noticeType
            }
        }
    }
}

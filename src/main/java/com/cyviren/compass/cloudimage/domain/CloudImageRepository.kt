/*
 * Declares the storage operations for cloud images, tags, tag configs and media counts, each
 * scoped by a uid.
 */
package com.cyviren.compass.cloudimage.domain

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LifecycleOwner

/**
 * 云图数据持久化封装层
 */
interface CloudImageRepository {
    /**
     * Results come through the callback as a Map keyed by Long with Pair values, tied to the
     * owner's lifecycle.
     */
    fun observeMediaDurations(
        owner: LifecycleOwner,
        uid: String,
        currentFsIds: Collection<Long>,
        result: (Map<Long, Pair<Long, Int>>) -> Unit
    )

    /**
     * Takes bduss in addition to uid, unlike the other deletes.
     */
    fun deleteCloudImages(context: Context, uid: String, bduss: String, fsids: Collection<Long>)

    fun deleteImageTags(context: Context, uid: String, fsids: Collection<Long>)

    fun countImagesSinceTime(context: Context, uid: String, sinceTime: Long): Int

    fun queryImageTagCursor(context: Context, uid: String): Cursor?

    fun insertImageTagConfigs(context: Context, uid: String, contentValues: List<ContentValues>)

    fun insertImageTags(context: Context, uid: String, contentValues: List<ContentValues>)

    /**
     * Returns a nullable Pair, so callers must handle a missing result.
     */
    fun countVideosSinceTime(context: Context, uid: String, sinceTime: Long): Pair<Int, Int>?
}

/*
 * Reads and writes per-user share-resource data through content provider URIs: resources, files,
 * resource-file links, YouTube info, search hot words and categories. Every public method first
 * checks the nullable uid. When it is missing, the method does nothing, returns null or returns
 * false, so each URI is built for that one user. Resource reads go through a shard URI looked up
 * from the provider path and the V_SHARERESOURCE_FILE name. Writes, clears, and category or
 * hot-word reads use the contract URIs directly. All inserts funnel through one private helper
 * that skips empty batches, and @WorkerThread keeps every public method off the main thread.
 */
package com.cyviren.compass.shareresource.domain

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import androidx.annotation.WorkerThread

import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategory
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategoryContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceFileContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWordContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.util.ShardUriLoader

/**
 * Passed with V_SHARERESOURCE_FILE to ShardUriLoader.getShardUri, which yields the function the
 * resource reads call with the uid; a null result there makes those reads return false or null.
 */
private const val CONTENT_PROVIDER_PATH = "com.cyviren.compass.dynamic.business.db.shareresource"

private const val V_SHARERESOURCE_FILE = "V_SHARERESOURCE_FILE"

/**
 * The uid may be null; the repository can still be constructed, but then every method below
 * becomes a no-op or returns null or false.
 */
@Tag("ShareResourcesRepository")
class ShareResourcesRepository(
    val context: Context,
    val uid: String?,
) {
    @WorkerThread
    fun clearShareResourcesAndFiles() {
        val uidNotNull = uid ?: return
        // Each contract URI goes through notify(Disable.ALL) and then the unary minus operator of
        // the resolver block, for resources, files and resource-file links in that order; YouTube
        // info rows are not touched here.
        context.contentResolver {
            -ShareResourceContract.resourceUri(uidNotNull).notify(Disable.ALL)
            -ShareFileContract.fileUri(uidNotNull).notify(Disable.ALL)
            -ShareResourceFileContract.resourceFileUri(uidNotNull).notify(Disable.ALL)
        }
    }

    @WorkerThread
    fun clearShareResourceWithKind(kind: Int) {
        val uidNotNull = uid ?: return
        // The single-column where is bound to kind alone, so every resource of that kind is
        // affected regardless of its category.
        ShareResourceContract.resourceUri(uidNotNull).notify(Disable.ALL).delete(context).where(
            ShareResourceContract.kind
        ).values(kind)
    }

    @WorkerThread
    fun clearShareResourceWithKindAndCategoryId(kind: Int, categoryId: Long) {
        val uidNotNull = uid ?: return
        // Two placeholders are bound in order, kind first and then categoryId, e.g. (1, 5L)
        // matches rows with kind 1 and category 5; unlike the kind-only clear, this chain does not
        // call notify(Disable.ALL).
        ShareResourceContract.resourceUri(uidNotNull).delete(context).where(
            "${ShareResourceContract.kind} = ? AND ${ShareResourceContract.categoryId} = ?"
        ).values(kind, categoryId)
    }

    @WorkerThread
    fun clearHotWords() {
        val uidNotNull = uid ?: return
        context.contentResolver {
            -ShareResourceSearchHotWordContract.hotWordUri(uidNotNull).notify(Disable.ALL)
        }
    }

    @WorkerThread
    fun getHotWordsCursor(count: Int): Cursor? {
        val uidNotNull = uid ?: return null
        // Grouping by id keeps one row per hot word id, and ascending id with limit(count) returns
        // the count lowest ids, e.g. count 10 gives the first ten ids.
        return ShareResourceSearchHotWordContract.hotWordUri(uidNotNull).select().groupBy(
            ShareResourceSearchHotWordContract.id
        ).asc(ShareResourceSearchHotWordContract.id).limit(count).toCursor(context)
    }

    @WorkerThread
    fun clearCategories() {
        val uidNotNull = uid ?: return
        context.contentResolver {
            -ShareResourceCategoryContract.categoryUri(uidNotNull).notify(Disable.ALL)
        }
    }

    @WorkerThread
    fun hasHollyOrNormalResources(): Boolean {
        uid ?: return false
        // The || short-circuits, so the kind-1 count query runs only when no kind-2 row exists;
        // the uid guard here repeats the one inside both callees.
        return hasHollyResources() || hasNormalResources()
    }

    @WorkerThread
    fun hasHollyResources(): Boolean {
        val uidNotNull = uid ?: return false
        // A missing shard URI is treated the same as having no data.
        val shardUri = ShardUriLoader.getShardUri(
            CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE
        ) ?: return false
        // Hollywood resources are stored with kind 2
        val query = shardUri(uidNotNull).select()
            .where(ShareResourceContract.kind).and(2)
        // Comparing the count with zero means a single matching row is enough to return true.
        return query.count(context) > 0
    }

    @WorkerThread
    fun hasNormalResources(): Boolean {
        val uidNotNull = uid ?: return false
        val shardUri = ShardUriLoader.getShardUri(
            CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE
        ) ?: return false
        // Normal resources are stored with kind 1
        val query = shardUri(uidNotNull).select()
            .where(ShareResourceContract.kind).and(1)
        return query.count(context) > 0
    }

    @WorkerThread
    fun getShareResourceHollywoodCursor(type: Int, count: Int): Cursor? {
        val uidNotNull = uid ?: return null
        val shardUri = ShardUriLoader.getShardUri(
            CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE
        ) ?: return null
        // Columns and values pair by position, so type binds to the caller's type and kind binds
        // to 2. Grouping by id collapses rows sharing a resource id, and ascending localCtimeNano
        // puts the oldest first before limit(count) trims the result. For example, count 20 yields
        // the 20 oldest distinct ids.
        return shardUri(uidNotNull).select()
            .where(ShareResourceContract.type, ShareResourceContract.kind).and(type, 2)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .limit(count)
            .toCursor(context)
    }

    @WorkerThread
    fun getShareResourceLocalCursor(type: Int, count: Int): Cursor? {
        val uidNotNull = uid ?: return null
        val shardUri = ShardUriLoader.getShardUri(CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE)
            ?: return null
        // Same shape as the Hollywood query, but with kind bound to 1.
        return shardUri(uidNotNull).select().where(
            ShareResourceContract.type, ShareResourceContract.kind
        ).and(type, 1)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .limit(count)
            .toCursor(context)
    }

    @WorkerThread
    fun getShareResourceTotalLocalCursor(type: Int): Cursor? {
        val uidNotNull = uid ?: return null
        val shardUri = ShardUriLoader.getShardUri(CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE)
            ?: return null
        // Identical to the local cursor except that there is no limit, so every matching kind-1
        // row comes back.
        return shardUri(uidNotNull).select()
            .where(ShareResourceContract.type, ShareResourceContract.kind).and(type, 1)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .toCursor(context)
    }

    @WorkerThread
    fun getShareResourceTotalCategoryCursor(type: Int, categoryId: Long): Cursor? {
        val uidNotNull = uid ?: return null
        val shardUri = ShardUriLoader.getShardUri(CONTENT_PROVIDER_PATH, V_SHARERESOURCE_FILE)
            ?: return null
        // Three columns pair with three values: the caller's type, the literal kind 777 and
        // categoryId, with no limit applied.
        return shardUri(uidNotNull).select()
            .where(
                ShareResourceContract.type, ShareResourceContract.kind, ShareResourceContract.categoryId
            ).and(type, 777, categoryId)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .toCursor(context)
    }

    @WorkerThread
    fun getCategoriesCursor(count: Int): Cursor? {
        val uidNotNull = uid ?: return null
        // Ordered by categoryOrder rather than id, so limit(count) keeps the count categories with
        // the lowest categoryOrder.
        return ShareResourceCategoryContract.categoryUri(uidNotNull).select().groupBy(
            ShareResourceCategoryContract.id
        ).asc(
            ShareResourceCategoryContract.categoryOrder
        ).limit(count).toCursor(context)
    }

    @WorkerThread
    fun getCategoriesAllCursor(): Cursor? {
        val uidNonNull = uid ?: return null
        // Same query as getCategoriesCursor but without a limit.
        return ShareResourceCategoryContract.categoryUri(uidNonNull).select().groupBy(
            ShareResourceCategoryContract.id
        ).asc(
            ShareResourceCategoryContract.categoryOrder
        ).toCursor(context)
    }

    @WorkerThread
    fun insertShareResourcesAndFiles(shareResourceItems: List<ShareResourceDataItem>) {
        val uidNotNull = uid ?: return
        if (shareResourceItems.isEmpty()) return
        // Four parallel lists collect each item's optional row for each of the four tables.
        val resourceValuesList = mutableListOf<ContentValues?>()
        val fileValuesList = mutableListOf<ContentValues?>()
        val resourceFileValuesList = mutableListOf<ContentValues?>()
        val youTubeValuesList = mutableListOf<ContentValues?>()
        for (shareResourceItem in shareResourceItems) {
            resourceValuesList.add(shareResourceItem.getShareResourceContentValues())
            fileValuesList.add(shareResourceItem.shareFileContentValues)
            resourceFileValuesList.add(shareResourceItem.shareResourceFileContentValues)
            youTubeValuesList.add(shareResourceItem.shareYoutubeInfoContentValues)
        }

        // filterNotNull drops items lacking a row for that table. For example, three items where
        // one has no YouTube values give three resource rows but only two YouTube rows. The four
        // inserts run one after another in resource, file, link, YouTube order.
        bulkInsert(context, ShareResourceContract.resourceUri(uidNotNull), resourceValuesList.filterNotNull())
        bulkInsert(context, ShareFileContract.fileUri(uidNotNull), fileValuesList.filterNotNull())
        bulkInsert(
            context, ShareResourceFileContract.resourceFileUri(uidNotNull), resourceFileValuesList.filterNotNull()
        )
        bulkInsert(context, ShareYoutubeInfoContract.youtubeUri(uidNotNull), youTubeValuesList.filterNotNull())
    }

    private fun bulkInsert(context: Context, uri: Uri, values: List<ContentValues>) {
        // Empty batches return before touching the resolver; insertShareResourcesAndFiles relies
        // on this, since a filtered list can be empty even when the input was not.
        if (values.isEmpty()) {
            return
        }
        context.contentResolver {
            uri + values
        }
    }

    @WorkerThread
    fun insertHotWords(hotWordList: List<ShareResourceSearchHotWord>) {
        val uidNotNull = uid ?: return
        // Returning here avoids building a list and resolving the URI when there is nothing to
        // write.
        if (hotWordList.isEmpty()) {
            return
        }
        val hotWordValuesList = mutableListOf<ContentValues>()
        for (hotWord in hotWordList) {
            hotWordValuesList.add(hotWord.contentValues)
        }
        val uri = ShareResourceSearchHotWordContract.hotWordUri(uidNotNull)
        bulkInsert(context, uri, hotWordValuesList)
    }

    @WorkerThread
    fun insertCategories(list: List<ShareResourceCategory>) {
        val uidNotNull = uid ?: return
        if (list.isEmpty()) {
            return
        }
        val categoryValuesList = mutableListOf<ContentValues>()
        for (category in list) {
            categoryValuesList.add(category.getContentValues())
        }
        val uri = ShareResourceCategoryContract.categoryUri(uidNotNull)
        bulkInsert(context, uri, categoryValuesList)
    }

    @WorkerThread
    fun updateLikeStatusAndCountById(shareResId: Long, liked: Int, linkedCount: Int) {
        val uidNotNull = uid ?: return
        // Rows are matched by id, with the id bound as its decimal string (e.g. 42 becomes "42").
        // Inside the block, each column - value pair sets that column, so liked receives liked and
        // likedCount receives linkedCount.
        context.contentResolver {
            set(
                ShareResourceContract.resourceUri(uidNotNull),
                "${ShareResourceContract.id} = ?",
                arrayOf(shareResId.toString()),
                {
                    ShareResourceContract.liked - liked
                    ShareResourceContract.likedCount - linkedCount
                },
            )
        }
    }
}

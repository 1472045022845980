/*
 * Keeps a user's shared-resource data in content-provider tables keyed by uid: it bulk-inserts
 * resources, files, resource-file links, YouTube info, search hot words and categories, and clears
 * or filters them. Reads go through ContentProvider.fileUri(uid), while writes go through the
 * per-table contract URIs. Each query returns a Cursor with one row per id (groupBy) and can be
 * capped with limit. Every public method first checks uid, and when it is null returns nothing,
 * null or false without touching the resolver.
 */
package com.jaldevel.drive.shareresource.domain

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.valnetec.drive.dynamic.business.db.shareresource.ContentProvider
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareFileContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceCategory
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceCategoryContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceFileContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceSearchHotWordContract
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.invoke

/**
 * Bound to one user through uid for its whole life. A null uid makes every operation a no-op, so
 * callers can build it before a user is known.
 */
@Tag("ShareResourcesRepository")
class ShareResourcesRepository(val context: Context, val uid: String?) {

    /**
     * Splits each item into up to four ContentValues, one per table. Null parts are dropped, so
     * the tables can get different row counts: three items where one has no YouTube info give
     * three resource rows but two YouTube rows.
     */
    fun insertShareResourcesAndFiles(shareResourceItems: List<ShareResourceDataItem>) {
        if (uid == null) return
        if (shareResourceItems.isEmpty()) return
        val newShareResourceCVs = ArrayList<ContentValues?>()
        val newShareFileCVs = ArrayList<ContentValues?>()
        val newShareResourceFileCVs = ArrayList<ContentValues?>()
        val newShareYoutubeInfoCVs = ArrayList<ContentValues?>()
        shareResourceItems.forEach {
            newShareResourceCVs.add(it.shareResourceContentValues)
            newShareFileCVs.add(it.shareFileContentValues)
            newShareResourceFileCVs.add(it.shareResourceFileContentValues)
            newShareYoutubeInfoCVs.add(it.shareYoutubeInfoContentValues)
        }
        // Tables are written in a fixed order: resources, files, link rows, YouTube info. A list
        // left empty after filtering makes no resolver call.
        bulkInsert(context, ShareResourceContract.resourcesUri(uid), newShareResourceCVs.filterNotNull())
        bulkInsert(context, ShareFileContract.filesUri(uid), newShareFileCVs.filterNotNull())
        bulkInsert(context, ShareResourceFileContract.resourceFileUri(uid), newShareResourceFileCVs.filterNotNull())
        bulkInsert(context, ShareYoutubeInfoContract.youtubeUri(uid), newShareYoutubeInfoCVs.filterNotNull())
    }

    /**
     * Applies the resolver DSL's unary minus to the resources, files and resource-file URIs inside
     * one invoke block, each URI first passed through notify(Disable.ALL). The YouTube info URI is
     * not among them.
     */
    fun clearShareResourcesAndFiles() {
        if (uid == null) return
        context.contentResolver.invoke {
            -ShareResourceContract.resourcesUri(uid).notify(Disable.ALL)
            -ShareFileContract.filesUri(uid).notify(Disable.ALL)
            -ShareResourceFileContract.resourceFileUri(uid).notify(Disable.ALL)
        }
    }

    /**
     * Uses the single-column where form, so kind is bound as the only selection argument.
     */
    fun clearShareResourceWithKind(kind: Int) {
        if (uid == null) return
        ShareResourceContract.resourcesUri(uid).notify(Disable.ALL).delete(context)
            .where(ShareResourceContract.kind)
            .values(kind)
    }

    fun clearShareResourceWithKindAndCategoryId(kind: Int, categoryId: Long) {
        if (uid == null) return
        // Builds the selection by hand; values binds kind to the first placeholder and categoryId
        // to the second, so the argument order must match the string.
        ShareResourceContract.resourcesUri(uid).delete(context).where(
            ShareResourceContract.kind.toString() + " = ?"
                    + " AND "
                    + ShareResourceContract.categoryId.toString() + " = ?"
        ).values(kind, categoryId)
    }

    // kind 1: normal resources
    fun getShareResourceLocalCursor(type: Int, count: Int): Cursor? {
        if (uid == null) return null
        // where and and pair columns with values by position, so type is matched to the argument
        // and kind to 1. Rows come oldest first by localCtimeNano, and limit keeps the first count
        // of them.
        return ContentProvider.fileUri(uid).select().where(ShareResourceContract.type, ShareResourceContract.kind)
            .and(type, 1)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .limit(count)
            .toCursor(context)
    }

    fun getShareResourceTotalLocalCursor(type: Int): Cursor? {
        if (uid == null) return null
        // Same filter and order as getShareResourceLocalCursor but with no limit, so all matching
        // rows are returned.
        return ContentProvider.fileUri(uid).select().where(ShareResourceContract.type, ShareResourceContract.kind)
            .and(type, 1)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .toCursor(context)
    }

    // kind 2: Hollywood resources
    fun getShareResourceHollywoodCursor(type: Int, count: Int): Cursor? {
        if (uid == null) return null
        // Same query shape as the normal-resource cursor, with kind bound to 2.
        return ContentProvider.fileUri(uid).select().where(ShareResourceContract.type, ShareResourceContract.kind)
            .and(type, 2)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .limit(count)
            .toCursor(context)
    }

    // kind 777: resources listed under a category
    fun getShareResourceTotalCategoryCursor(type: Int, categoryId: Long): Cursor? {
        if (uid == null) return null
        // Three columns pair with three values: type with the argument, kind with 777 and
        // categoryId with the given id.
        return ContentProvider.fileUri(uid).select()
            .where(ShareResourceContract.type, ShareResourceContract.kind, ShareResourceContract.categoryId)
            .and(type, 777, categoryId)
            .groupBy(ShareResourceContract.id)
            .asc(ShareResourceContract.localCtimeNano)
            .toCursor(context)
    }

    /**
     * Targets one row through the selection "id = ?", with shareResId passed as a string argument.
     * Only the liked and likedCount columns are set, from liked and linkedCount.
     */
    fun updateLikeStatusAndCountById(shareResId: Long, liked: Int, linkedCount: Int) {
        if (uid == null) return
        context.contentResolver.invoke {
            set(ShareResourceContract.resourcesUri(uid),
                ShareResourceContract.id.toString() + " = ?", arrayOf(shareResId.toString())) {
                ShareResourceContract.liked - liked
                ShareResourceContract.likedCount - linkedCount
            }
        }
    }

    /**
     * Each hot word's contentValues is non-null here, so the list goes to bulkInsert without
     * filtering.
     */
    fun insertHotWords(hotWordList: List<ShareResourceSearchHotWord>) {
        if (uid == null) return
        if (hotWordList.isEmpty()) return
        val newHotWordCVs = ArrayList<ContentValues>()
        hotWordList.forEach { newHotWordCVs.add(it.contentValues) }
        bulkInsert(context, ShareResourceSearchHotWordContract.hotWordUri(uid), newHotWordCVs)
    }

    fun clearHotWords() {
        if (uid == null) return
        context.contentResolver.invoke {
            -ShareResourceSearchHotWordContract.hotWordUri(uid).notify(Disable.ALL)
        }
    }

    /**
     * Hot words come back in ascending id order, up to count rows.
     */
    fun getHotWordsCursor(count: Int): Cursor? {
        if (uid == null) return null
        return ShareResourceSearchHotWordContract.hotWordUri(uid).select()
            .groupBy(ShareResourceSearchHotWordContract.id)
            .asc(ShareResourceSearchHotWordContract.id)
            .limit(count)
            .toCursor(context)
    }

    /**
     * The categories are inserted in list order as one bulk call, and nothing is sent when the
     * list is empty.
     */
    fun insertCategories(list: List<ShareResourceCategory>) {
        if (uid == null) return
        if (list.isEmpty()) return
        val newShareResourceCategories = ArrayList<ContentValues>()
        list.forEach { newShareResourceCategories.add(it.contentValues) }
        bulkInsert(context, ShareResourceCategoryContract.categoryUri(uid), newShareResourceCategories)
    }

    fun clearCategories() {
        if (uid == null) return
        context.contentResolver.invoke {
            -ShareResourceCategoryContract.categoryUri(uid).notify(Disable.ALL)
        }
    }

    /**
     * Sorts by categoryOrder rather than id, so display order comes from the stored order column;
     * limit caps the result at count.
     */
    fun getCategoriesCursor(count: Int): Cursor? {
        if (uid == null) return null
        return ShareResourceCategoryContract.categoryUri(uid).select()
            .groupBy(ShareResourceCategoryContract.id)
            .asc(ShareResourceCategoryContract.categoryOrder)
            .limit(count)
            .toCursor(context)
    }

    /**
     * Same as getCategoriesCursor with no limit.
     */
    fun getCategoriesAllCursor(): Cursor? {
        if (uid == null) return null
        return ShareResourceCategoryContract.categoryUri(uid).select()
            .groupBy(ShareResourceCategoryContract.id)
            .asc(ShareResourceCategoryContract.categoryOrder)
            .toCursor(context)
    }

    fun hasHollyOrNormalResources(): Boolean {
        if (uid == null) return false
        // Short-circuits: the normal-resource count query runs only when there are no Hollywood
        // rows.
        return hasHollyResources() || hasNormalResources()
    }

    fun hasHollyResources(): Boolean {
        if (uid == null) return false
        // Counts all rows with kind 2 regardless of type; any count above zero gives true.
        return ContentProvider.fileUri(uid).select().where(ShareResourceContract.kind).and(
            2
        ).count(context) > 0
    }

    fun hasNormalResources(): Boolean {
        if (uid == null) return false
        return ContentProvider.fileUri(uid).select().where(ShareResourceContract.kind).and(
            1
        ).count(context) > 0
    }

    /**
     * Shared helper for every insert. It returns early on an empty list so no empty bulk insert
     * reaches the resolver.
     */
    private fun bulkInsert(context: Context, uri: Uri, contentValues: List<ContentValues>) {
        if (contentValues.isEmpty()) return
        context.contentResolver.invoke {
            // Adds the whole list to the URI in one resolver DSL expression instead of inserting
            // row by row.
            uri + contentValues
        }
    }
}

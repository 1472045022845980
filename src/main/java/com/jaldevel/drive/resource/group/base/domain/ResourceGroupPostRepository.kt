/*
 * Stores group posts and per-user post records through the content resolver, and reads a paged
 * list of one group's posts together with each post's like status. The insert methods convert each
 * model to ContentValues and pass the batch to the resolver under a URI built from the uid given
 * at construction. The query builds a select on a view, runs it in a loader bound to the caller's
 * lifecycle, and fills the returned LiveData with mapped rows.
 */
package com.jaldevel.drive.resource.group.base.domain

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.loader.app.LoaderManager
import com.jaldevel.drive.resource.group.base.ContentProvider
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupPostInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupPostInfoMapper
import com.jaldevel.drive.resource.group.base.model.ResourceGroupPost
import com.jaldevel.drive.resource.group.base.model.ResourceGroupPostContract
import com.jaldevel.drive.resource.group.base.model.UserGroupPost
import com.jaldevel.drive.resource.group.base.model.UserGroupPostContract
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.database.extension.CursorLoaderCallback
import com.torsavio.kotlin.database.extension.FetchLoader
import com.torsavio.kotlin.database.extension.LifecycleViewModelStoreOwner
import com.torsavio.kotlin.database.extension.getContext
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.extension.CursorIterator
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke

/**
 * uid selects the URI used by both insert methods and the view read by queryGroupPosts.
 */
class ResourceGroupPostRepository(private val uid: String) {

    fun insertResourceGroupPosts(context: Context, groupPostList: List<ResourceGroupPost>) {
        context.contentResolver {
            // All rows go to the resolver in one call, so an empty list passes an empty batch.
            plus(ResourceGroupPostContract.URI.invoke(uid), groupPostList.map(ResourceGroupPost::toContentValues))
        }
    }

    fun insertUserGroupPosts(context: Context, userGroupPostList: List<UserGroupPost>) {
        context.contentResolver {
            plus(UserGroupPostContract.URI.invoke(uid), userGroupPostList.map(UserGroupPost::toContentValues))
        }
    }

    /**
     * Returns LiveData right away. The posts arrive later, whenever the loader delivers a cursor.
     */
    fun queryGroupPosts(
        owner: LifecycleOwner,
        groupId: String,
        limitSize: Int,
        offset: Int
    ): LiveData<ArrayList<ResourceGroupPostInfo>> {
        val projections = arrayOf<Column>(
            ResourceGroupPostContract.POST_ID,
            ResourceGroupPostContract.UNAME,
            ResourceGroupPostContract.HEAD_URL,
            ResourceGroupPostContract.GROUP_ID,
            ResourceGroupPostContract.CONTENT,
            ResourceGroupPostContract.CREATE_TIME,
            ResourceGroupPostContract.UPDATE_TIME,
            ResourceGroupPostContract.POST_VIEWS,
            ResourceGroupPostContract.LIKE_NUMBER,
            UserGroupPostContract.IS_LIKED
        )
        // groupId is escaped with sqlEscapeString because it is placed directly into the where
        // clause. Rows are ordered newest first by CREATE_TIME. limit and offset page the result:
        // a limitSize of 20 with an offset of 40 returns the third page of twenty.
        val query = ContentProvider.V_VIEW_USER_GROUP_POST.invoke(uid)
            .select(*projections)
            .singleWhere("${ResourceGroupPostContract.GROUP_ID} = ${DatabaseUtils.sqlEscapeString(groupId)}")
            .desc(ResourceGroupPostContract.CREATE_TIME)
            .limit(limitSize)
            .offset(offset)
        val mapper: Cursor.() -> ResourceGroupPostInfo = { ResourceGroupPostInfoMapper.fromCursor(this) }
        // Reads every row into a list; on failure the cursor is closed and null is delivered
        val fetch: Cursor.() -> ArrayList<ResourceGroupPostInfo>? = {
            val posts = ArrayList<ResourceGroupPostInfo>()
            try {
                // An empty cursor yields an empty list rather than null, so observers can tell a
                // group with no posts apart from a read that failed.
                if (this.count > 0) {
                    CursorIterator(this, mapper).asSequence().toCollection(posts)
                } else {
                    posts
                }
            } catch (e: Throwable) {
                // The error is logged, the cursor is closed, and null is returned instead of a
                // partial list.
                e.e()
                close()
                null
            }
        }
        val context = owner.getContext()
        val loaderOwner = LifecycleViewModelStoreOwner(owner)
        val data = MutableLiveData<ArrayList<ResourceGroupPostInfo>>()
        // Without a context no loader is started, and the returned LiveData never receives a
        // value.
        if (context != null) {
            val loaderManager = LoaderManager.getInstance(loaderOwner)
            val loader = FetchLoader(context, QueryParams(query), data, fetch, null)
            // Reloads triggered by content changes are limited to one per 1000 ms.
            loader.setUpdateThrottle(1000L)
            val callback = CursorLoaderCallback(null, loader)
            // Loader id derived from lifecycle, query, mapping lambda and result type
            loaderManager.initLoader(
                loaderOwner.lifecycle.d("lifecycle").hashCode() +
                    query.hashCode().d("query") +
                    fetch.javaClass.hashCode().d("lambda") +
                    ArrayList::class.hashCode().d("type"),
                null,
                callback
            )
        }
        return data
    }

    /**
     * This method builds its URI and its where clause from its own uid parameter, not from the
     * constructor's uid.
     */
    fun updateUserGroupPostLikeStatus(
        context: Context,
        uid: String,
        groupId: String,
        postId: String,
        isLiked: Boolean
    ) {
        // The row is matched on uid, group and post through bound ? arguments, so the values need
        // no escaping.
        context.contentResolver {
            set(
                UserGroupPostContract.URI.invoke(uid),
                "${UserGroupPostContract.UID} = ? AND ${UserGroupPostContract.GROUP_ID} = ? AND ${UserGroupPostContract.POST_ID} = ?",
                arrayOf(uid, groupId, postId)
            ) { minus(UserGroupPostContract.IS_LIKED, isLiked) }
        }
    }
}

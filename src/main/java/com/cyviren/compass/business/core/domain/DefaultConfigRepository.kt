/*
 * Reads and writes banner rows and config-version rows through content URIs sharded by the account
 * access token or a uid. Banners are read either once as a single row or through a loader that
 * pushes a parsed list into LiveData. Config versions come back as a map over the requested keys,
 * where any key without a stored row keeps 0, and are written back one key at a time. All four
 * operations filter or tag their rows with LocaleUtils.language(), so each language keeps its own
 * banners and versions.
 */
package com.cyviren.compass.business.core.domain

import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.loader.app.LoaderManager
import com.jaldevel.drive.kernel.util.LocaleUtils
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.database.extension.CursorLoaderCallback
import com.torsavio.kotlin.database.extension.FetchLoader
import com.torsavio.kotlin.database.extension.LifecycleViewModelStoreOwner
import com.torsavio.kotlin.database.extension.getContext
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.failure
import com.torsavio.kotlin.extension.invoke
import com.torsavio.kotlin.extension.success
import com.torsavio.kotlin.extension.successOrDefault
import com.torsavio.united.core.os.cursor.joinNonBlankAnd
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.core.model.ActivityBanner
import com.cyviren.compass.business.core.model.ActivityBannerContract
import com.cyviren.compass.business.core.model.ConfigVersionContract

@Tag("DefaultConfigRepository")
internal class DefaultConfigRepository : ConfigRepository {

    /**
     * Picks a type-3 banner for the current language. limit(1) caps the result at one row, but
     * there is no ordering, so when several rows match, the query does not fix which one is
     * returned.
     */
    override fun getHomeCardThirdVideo(context: Context): ActivityBanner? {
        val query = ActivityBannerContract.shardUri(Account.accessToken).select(
            ActivityBannerContract.idColumn,
            ActivityBannerContract.imageUrlColumn,
            ActivityBannerContract.titleColumn,
            ActivityBannerContract.titleSubColumn,
            ActivityBannerContract.videoUrlColumn
        ).where(
            ActivityBannerContract.languageColumn,
            ActivityBannerContract.typeColumn
        ).and(LocaleUtils.language(), 3).limit(1)

        // fromCursor runs with the cursor as its receiver, and a null result from it passes
        // straight through as this method's result.
        return query.toOne(context) {
            ActivityBanner.fromCursor(this)
        }
    }

    /**
     * Returns type-3's sibling list: type-1 banners for the current language, sorted ascending by
     * the sort column.
     */
    override fun getUserCenterActivityBanner(
        context: Context,
        owner: LifecycleOwner
    ): LiveData<List<ActivityBanner>> {
        val query = ActivityBannerContract.shardUri(Account.accessToken).select(
            ActivityBannerContract.idColumn,
            ActivityBannerContract.imageUrlColumn,
            ActivityBannerContract.jumpUrlColumn
        ).where(
            ActivityBannerContract.languageColumn,
            ActivityBannerContract.typeColumn
        ).and(LocaleUtils.language(), 1).asc(
            ActivityBannerContract.sortColumn
        )

        // Rows that fromCursor maps to null are skipped, so the list can be shorter than the
        // cursor count. If reading throws, the exception is logged and the parser returns the
        // banners collected so far, possibly none.
        val parser: Cursor.() -> List<ActivityBanner> = {
            val list = ArrayList<ActivityBanner>()
            // The row count (or -1 on failure) is computed but only the list is returned
            val result = try {
                // use closes the cursor whether the loop finishes or throws.
                val count = use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        cursor.asSequence().forEach { item ->
                            ActivityBanner.fromCursor(item)?.let { banner -> list.add(banner) }
                        }
                    }
                    count
                }
                success(count)
            } catch (exception: Throwable) {
                exception.e()
                failure(exception)
            }
            result.successOrDefault(-1)
            list
        }

        // When the owner yields no context, no loader starts, and the returned LiveData never gets
        // a value.
        val ownerContext = owner.getContext()
        val lifecycleOwner = LifecycleViewModelStoreOwner(owner)
        val data = MutableLiveData<List<ActivityBanner>>()
        if (ownerContext != null) {
            val loaderManager = LoaderManager.getInstance(lifecycleOwner)
            val loader = FetchLoader(ownerContext, QueryParams(query), data, parser)
            // Reloads caused by content changes are spaced at least 1000 ms apart.
            loader.setUpdateThrottle(1000L)
            val callback = CursorLoaderCallback(null, loader)
            // The loader id sums the hashes of the lifecycle, the query, the parser's class and
            // List. The same combination gives the same id, so initLoader reattaches to an
            // existing loader instead of starting a second one. An Int overflow in the sum only
            // wraps the id.
            loaderManager.initLoader(
                lifecycleOwner.lifecycle.d("lifecycle").hashCode() +
                    query.hashCode().d("query") +
                    parser.javaClass.hashCode().d("lambda") +
                    List::class.hashCode().d("type"),
                null,
                callback
            )
        }
        // Returned at once, possibly still empty. Values arrive later from the loader.
        return data
    }

    override fun queryConfigVersions(
        context: Context,
        uid: String,
        keys: Array<String>
    ): Map<String, Int> {
        val map = mutableMapOf<String, Int>()
        // An empty key array returns an empty map without a query, which avoids building an empty
        // IN () clause.
        if (keys.isEmpty()) return map

        // Presetting every key to 0 keeps keys that have no stored row in the result.
        for (key in keys) {
            map[key] = 0
        }

        // Single quotes inside a key are doubled, so o'k becomes 'o''k'.
        val whereArgs = listOf(
            "${ConfigVersionContract.keyColumn} IN (${keys.joinToString { "'${it.replace("'", "''")}'" }})",
            "${ConfigVersionContract.languageColumn} = '${LocaleUtils.language()}'"
        )

        val versionCursor = ConfigVersionContract.shardUri(uid).select(
            ConfigVersionContract.keyColumn,
            ConfigVersionContract.versionColumn
        ).singleWhere(
            whereArgs.joinNonBlankAnd()
        ).toCursor(context)

        // A null cursor leaves every key at 0. For each row, a missing or unreadable key column
        // becomes the empty string. A null, empty or non-numeric version becomes 0, so "7" gives 7
        // and "abc" gives 0.
        versionCursor?.asSequence()?.forEach { cursor ->
            val key = cursor.getColumnIndex(ConfigVersionContract.keyColumn.toString())
                .takeIf { keyIndex -> keyIndex >= 0 }
                ?.let { keyIndex ->
                    try {
                        cursor.getString(keyIndex)
                    } catch (e: Exception) {
                        null
                    }
                }
                .orEmpty()

            val version =
                cursor.getColumnIndex(ConfigVersionContract.versionColumn.toString())
                    .takeIf { versionIndex -> versionIndex >= 0 }
                    ?.let { versionIndex ->
                        try {
                            val value = cursor.getString(versionIndex)
                            if (value.isNullOrEmpty()) null else value.toInt()
                        } catch (e: Exception) {
                            null
                        }
                    } ?: 0

            // If two rows share a key, the later row overwrites the earlier one.
            map[key] = version
        }
        versionCursor?.close()
        return map
    }

    /**
     * Writes key, version and the current language as one ContentValues row under the uid's shard.
     * A version larger than Int range fails toInt in queryConfigVersions and reads back as 0.
     */
    override fun updateConfigVersion(
        context: Context,
        uid: String,
        key: String,
        version: Long
    ) {
        context.contentResolver {
            ConfigVersionContract.shardUri(uid) + ContentValues {
                ConfigVersionContract.keyColumn - key
                ConfigVersionContract.versionColumn - version
                ConfigVersionContract.languageColumn - LocaleUtils.language()
            }
        }
    }
}

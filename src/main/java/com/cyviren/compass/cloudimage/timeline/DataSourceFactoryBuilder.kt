/*
 * Wraps two functions supplied by the caller into an ObservingDataSourceFactory whose data sources
 * read timeline items section by section: one function opens a Cursor for a uid page, and the
 * other turns a row into a CloudFile. Each data source gets a SectionLoader that hands cursor,
 * section and item work to these functions and to the section provider passed to
 * buildWithSectionFactory. Cached section state is restored from JSON with Gson.
 */
package com.cyviren.compass.cloudimage.timeline

import android.content.Context
import android.database.Cursor
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.paging.ObservingDataSourceFactory
import com.cyviren.compass.business.widget.paging.PagingItem
import com.cyviren.compass.business.widget.paging.PagingSectionDataSource
import com.cyviren.compass.cloudimage.model.TimelineMediaItem
import com.cyviren.compass.cloudimage.model.TimelineSection

@Tag("DataSourceFactoryBuilder")
/**
 * 用于构建PagingSectionDataSourceFactory
 * @param context 上下文
 * @param cursor 查询Cursor的工厂SAM
 * @param cursorToCloudFile 将Cursor转换为CloudFile的SAM
 */
class DataSourceFactoryBuilder(
    val context: Context,
    val cursor: (uid: String, offset: Int, limit: Int) -> Cursor?,
    val cursorToCloudFile: (cursor: Cursor) -> CloudFile
) {
    /**
     * 构建，通过sections直接传入section
     * @param sections sections提供者
     */
    fun buildWithSectionFactory(sections: () -> List<TimelineSection>): ObservingDataSourceFactory<PagingItem> {
        // Read once per build call, so every data source made by the returned factory keeps this
        // value even if the account changes later.
        val uid = Account.instance.accessToken
        return ObservingDataSourceFactory(context) {
            PagingSectionDataSource(context, uid, it, object : PagingSectionDataSource.SectionLoader<TimelineSection, TimelineMediaItem>() {
                override fun queryCursor(uid: String, offset: Int, limit: Int): Cursor? {
                    return cursor(uid, offset, limit)
                }

                override fun loadCache(cacheJsonStr: String): PagingSectionDataSource.SectionCache<TimelineSection, TimelineMediaItem>? {
                    // The anonymous TypeToken subclass keeps the generic arguments, so Gson
                    // rebuilds TimelineSection and TimelineMediaItem objects instead of untyped
                    // maps.
                    val type = object : TypeToken<PagingSectionDataSource.SectionCache<TimelineSection, TimelineMediaItem>>() {}.type
                    return try {
                        Gson().fromJson(cacheJsonStr, type)
                    } catch (e: Exception) {
                        val message = "cache parse error ${e.message}"
                        // With Logger.enable set, a malformed cache string is thrown as
                        // DevelopException; otherwise the loader reports no cache by returning
                        // null.
                        if (Logger.enable) {
                            throw DevelopException(message)
                        }
                        null
                    }
                }

                override fun getSections(): List<TimelineSection> {
                    // The provider is called on every request, so sections reflect its result at
                    // load time rather than a snapshot taken at build time.
                    return sections.invoke()
                }

                override fun bindItem(cursor: Cursor, section: TimelineSection, position: Int): TimelineMediaItem {
                    return TimelineMediaItem(section, position, cursorToCloudFile.invoke(cursor))
                }
            })
        }
    }
}

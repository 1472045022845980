/*
 * A search history entry that Android can pass between components as a Parcel, paired with
 * SearchRecordCreator, which rebuilds it in the same field order. Equality and hashing depend only
 * on the search text.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 搜索历史记录
 *
 *
 * @param recordId 记录 id
 * @param content 搜索记录内容
 * @param record_time 搜索时间
 */
class SearchRecord(
    val recordId: Long = 0,
    val content: String,
    val show_icon: Int,
    val record_time: Long
) : Parcelable {

    /**
     * Two records with the same content are equal even if their id, icon or time differ. A
     * non-SearchRecord or null gives a null cast, and null never equals the non-null content.
     */
    override fun equals(other: Any?): Boolean {
        val record = other as? SearchRecord
        return record?.content == this.content
    }

    override fun hashCode(): Int {
        return content.hashCode()
    }

    override fun toString(): String {
        return "content:$content, record_time:$record_time"
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order is the contract with SearchRecordCreator.createFromParcel, which reads
     * long, string, int, long in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(recordId)
            writeString(content)
            writeInt(show_icon)
            writeLong(record_time)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRecord> = SearchRecordCreator()
    }
}

/*
 * Search history entry stored through @Column fields and passed between components as a
 * Parcelable. Equality and hashing use only content, so two records with the same text but
 * different ids or times count as duplicates in sets and maps. writeToParcel writes recordId,
 * content, show_icon and then record_time, and CREATOR reads them back in that same order.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.autodata.Column

class SearchRecord(
        @Column
        val recordId: Long = 0,
        @Column
        val content: String,
        @Column
        val show_icon: Int,
        @Column
        val record_time: Long
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (other is SearchRecord) {
            return other.content == content
        }
        // Reached only when other is not a SearchRecord, so identity equality here always yields
        // false.
        return super.equals(other)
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

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(recordId)
            writeString(content)
            writeInt(show_icon)
            writeLong(record_time)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchRecord> {
            override fun createFromParcel(source: Parcel): SearchRecord {
                // The reads must follow the write order exactly. If the parcel holds a null string
                // in the content slot, the !! throws.
                return SearchRecord(
                        source.readLong(),
                        source.readString()!!,
                        source.readInt(),
                        source.readLong())
            }

            override fun newArray(size: Int): Array<SearchRecord?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Holds one page of the album backup configuration response and turns it into path lists. build
 * parses the JSON array string in itemValue into paths, and buildPhotos or buildVideos split a
 * given path list into lists by MAX_LIMIT. The object crosses a Parcel with hashMore, cursor,
 * itemValue, paths and serverMap written and read in the same order; lists is not part of the
 * parcel.
 */
package com.cyviren.compass.backup.network.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

import org.json.JSONArray
import org.json.JSONException

class OldAlbumBackupConfBean @JvmOverloads constructor(
    @JvmField @SerializedName("has_more") var hashMore: Int = 0,
    @JvmField @SerializedName("cursor") var cursor: String? = null,
    @JvmField @SerializedName("item_value") var itemValue: String? = null,
    @JvmField var paths: MutableList<String> = ArrayList(),
    @JvmField var serverMap: HashMap<String?, String?>? = null
) : Response(), Parcelable {
    /**
     * Chunks produced by buildPhotos or buildVideos; stays an empty array until one of them
     * receives a non-empty list.
     */
    @JvmField
    var lists: Array<MutableList<*>?> = arrayOfNulls(0)

    @Throws(JSONException::class)
    fun build(): OldAlbumBackupConfBean {
        // paths is replaced rather than appended to, so calling build twice does not duplicate
        // entries; an empty or null itemValue leaves it empty.
        paths = ArrayList()
        if (TextUtils.isEmpty(itemValue)) {
            return this
        }
        // Throws JSONException when itemValue is not a JSON array.
        val array = JSONArray(itemValue)
        val nums = array.length()
        for (i in 0..<nums) {
            paths.add(array.getString(i))
        }
        return this
    }

    fun buildPhotos(array: ArrayList<String>): OldAlbumBackupConfBean {
        if (CollectionUtils.isEmpty(array)) {
            return this
        }

        // Only lists larger than MAX_LIMIT go through partition; for example 150 paths give a
        // one-element lists holding that same ArrayList reference, not a copy.
        if (array.size > MAX_LIMIT) {
            lists = CollectionUtils.partition(array, MAX_LIMIT)
        } else {
            lists = arrayOfNulls(1)
            lists[0] = array
        }
        return this
    }

    fun buildVideos(array: ArrayList<String>): OldAlbumBackupConfBean {
        if (CollectionUtils.isEmpty(array)) {
            return this
        }

        if (array.size > MAX_LIMIT) {
            lists = CollectionUtils.partition(array, MAX_LIMIT)
        } else {
            lists = arrayOfNulls(1)
            lists[0] = array
        }
        return this
    }

    fun hasMore(): Boolean {
        // Only the value 1 means more pages; 0 or any other number gives false.
        return hashMore == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(hashMore)
        dest.writeString(cursor)
        dest.writeString(itemValue)
        dest.writeStringList(paths)
        // A leading 0/1 flag marks whether serverMap is present, followed by its size and
        // key/value pairs; createFromParcel reads them back in this exact order.
        if (serverMap == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            val size: Int = serverMap!!.size
            dest.writeInt(size)
            for (entry in serverMap!!.entries) {
                dest.writeString(entry.key)
                dest.writeString(entry.value)
            }
        }
    }

    companion object {
        const val MAX_LIMIT = 200

        @JvmField
        val CREATOR: Parcelable.Creator<OldAlbumBackupConfBean> = object : Parcelable.Creator<OldAlbumBackupConfBean> {
            override fun createFromParcel(`in`: Parcel): OldAlbumBackupConfBean {
                val hashMore = `in`.readInt()
                val cursor = `in`.readString()
                val itemValue = `in`.readString()
                val paths = `in`.createStringArrayList()

                val mapSize = `in`.readInt()
                var serverMap: HashMap<String?, String?>? = null
                if (mapSize != 0) {
                    val size = `in`.readInt()
                    serverMap = HashMap(size)
                    for (i in 0..<size) {
                        serverMap[`in`.readString()] = `in`.readString()
                    }
                }

                return OldAlbumBackupConfBean(hashMore, cursor, itemValue, paths, serverMap)
            }

            override fun newArray(size: Int): Array<OldAlbumBackupConfBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

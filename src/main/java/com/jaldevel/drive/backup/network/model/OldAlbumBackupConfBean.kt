/*
 * Holds one page of backup configuration from the server, filled by Gson: a more-pages flag, a
 * cursor and a JSON array string. build() parses that string into paths. buildPhotos and
 * buildVideos split a path list into chunks stored in lists. The Parcel code writes hashMore,
 * cursor, itemValue, paths and serverMap in a fixed order that the creator reads back. The lists
 * field is not written, so a copy read from a parcel starts with an empty lists.
 */
package com.jaldevel.drive.backup.network.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList
import java.util.HashMap

class OldAlbumBackupConfBean @JvmOverloads constructor(
    @SerializedName("has_more")
    @JvmField
    var hashMore: Int = 0,
    @SerializedName("cursor")
    @JvmField
    var cursor: String? = null,
    @SerializedName("item_value")
    @JvmField
    var itemValue: String? = null,
    @JvmField
    var paths: MutableList<String> = ArrayList(),
    @JvmField
    var serverMap: HashMap<String, String>? = null
) : Response(), Parcelable {

    /**
     * Holds the chunks made by buildPhotos or buildVideos. It stays empty until one of them gets a
     * non-empty input.
     */
    @JvmField
    var lists: Array<List<*>> = emptyArray()

    /**
     * return if there is more photo backup conf.
     */
    fun hasMore(): Boolean = this.hashMore == 1

    /**
     * An empty input leaves lists as it was. Because the check is strictly greater than MAX_LIMIT,
     * a list of 150 or exactly 200 entries becomes a single chunk wrapping that same list.
     */
    fun buildPhotos(array: ArrayList<String>): OldAlbumBackupConfBean {
        if (CollectionUtils.isEmpty(array)) {
            return this
        }
        // split into chunks of at most MAX_LIMIT entries
        if (array.size > MAX_LIMIT) {
            lists = CollectionUtils.partition(array, MAX_LIMIT)
            return this
        }
        lists = arrayOf<List<*>>(array)
        return this
    }

    /**
     * The result for lists is the same as buildPhotos gives for the same input: partitioned above
     * MAX_LIMIT, a single chunk otherwise, and unchanged when the input is empty.
     */
    fun buildVideos(array: ArrayList<String>): OldAlbumBackupConfBean {
        if (CollectionUtils.isEmpty(array)) {
            return this
        }
        lists = if (array.size > MAX_LIMIT) {
            CollectionUtils.partition(array, MAX_LIMIT)
        } else {
            arrayOf<List<*>>(array)
        }
        if (array.size > MAX_LIMIT) {
            return this
        }
        lists = arrayOf<List<*>>(array)
        return this
    }

    /**
     * Parses the JSON array in [itemValue] into [paths].
     */
    @Throws(JSONException::class)
    fun build(): OldAlbumBackupConfBean {
        // paths is replaced before parsing, so calling build twice does not append twice. A null
        // or empty itemValue leaves paths empty.
        paths = ArrayList()
        if (TextUtils.isEmpty(itemValue)) {
            return this
        }
        // A malformed itemValue makes the JSONArray constructor throw JSONException. A value of
        // ["a","b"] gives paths a then b.
        val jsonArray = JSONArray(itemValue)
        val len = jsonArray.length()
        for (i in 0 until len) {
            paths.add(jsonArray.getString(i))
        }
        return this
    }

    /**
     * The order of the writes must match the reads in OldAlbumBackupConfBeanCreator. serverMap
     * goes as a flag, then its size, then key and value pairs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hashMore)
        parcel.writeString(cursor)
        parcel.writeString(itemValue)
        parcel.writeStringList(paths)
        if (serverMap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(serverMap!!.size)
            serverMap!!.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
    }

    companion object {
        /**
         * The largest chunk size used by buildPhotos and buildVideos.
         */
        const val MAX_LIMIT = 200
        @JvmField
        val CREATOR: Parcelable.Creator<OldAlbumBackupConfBean> = OldAlbumBackupConfBeanCreator()
    }

    class OldAlbumBackupConfBeanCreator : Parcelable.Creator<OldAlbumBackupConfBean> {
        override fun createFromParcel(source: Parcel): OldAlbumBackupConfBean {
            val hashMore = source.readInt()
            val cursor = source.readString()
            val itemValue = source.readString()
            // The writer always writes a list, because paths is non-null, so the reader expects a
            // list to be present here.
            val paths = source.createStringArrayList()!!
            val serverMap: HashMap<String, String>? = if (source.readInt() == 0) null else {
                val size = source.readInt()
                // keys and values are stored as read, even if the parcel holds nulls
                val map = HashMap<String?, String?>(size)
                repeat(size) {
                    // The key is read before the value, matching the writer's pair order.
                    map.put(source.readString(), source.readString())
                }
                @Suppress("UNCHECKED_CAST")
                map as HashMap<String, String>
            }
            return OldAlbumBackupConfBean(hashMore, cursor, itemValue, paths, serverMap)
        }

        override fun newArray(size: Int): Array<OldAlbumBackupConfBean?> {
            return arrayOfNulls(size)
        }

    }
}

package com.cyviren.compass.preview.image

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What an image preview loader queries: the content uri with its projection, selection and sort,
 * the position that opens first, the source type and the paged window (forwardPos/backwardPos).
 */
@Parcelize
class PreviewBeanLoaderParams @JvmOverloads constructor(
    @JvmField var uri: Uri?,
    @JvmField var projection: Array<String>?,
    @JvmField var selection: String?,
    @JvmField var selectionArgs: Array<String>?,
    @JvmField var sort: String?,
    @JvmField var position: Int,
    @JvmField var type: Int,
    @JvmField var forwardPos: Int = 0,
    @JvmField var backwardPos: Int = 0,
    @JvmField var fromPage: String? = null,
    @JvmField var isShowUnupload: Boolean = false,
    @JvmField var hideViewPosition: Int = 0
) : Parcelable {

    constructor(query: Uri?, projection: Array<String>?, sortOrder: String?, posInDataBase: Int, type: Int) :
        this(query, projection, null, null, sortOrder, posInDataBase, type)

    constructor(
        queryUri: Uri?, projection: Array<String>?, selection: String?, initPosition: Int, sourceType: Int,
        selectionArgs: Array<String>? = null
    ) : this(queryUri, projection, selection, selectionArgs, null, initPosition, sourceType)

    constructor(
        uri: Uri?, projection: Array<String>?, sort: String?, position: Int, type: Int, forwardPos: Int, backwardPos: Int
    ) : this(uri, projection, null, null, sort, position, type, forwardPos, backwardPos)

    fun setForAndBackwardPos(forwardPos: Int, backwardPos: Int) {
        this.forwardPos = forwardPos
        this.backwardPos = backwardPos
    }
}

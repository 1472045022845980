/*
 * Serves play-list items from a database cursor held by the source. It builds each item by moving
 * the cursor to that row and passing the source to VideoSourceBuilder. Two sources count as the
 * same when the first rows have equal "dlink" values. It never reports being empty, and removal
 * does nothing.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.text.TextUtils
import com.cyviren.compass.ui.preview.video.VideoSourceBuilder
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

class OfflineCursorAudioHelper internal constructor(source: VideoSourceInfo) :
        AudioPlaySourceHelper(source) {

    /**
     * Both cursors are moved to their first row, so any earlier cursor position is lost. If either
     * cursor is null, the result is false. A missing column, a read error or an empty value all
     * become "", so two cursors that both lack dlink compare as equal.
     */
    override fun isSameSource(preSource: VideoSourceInfo?): Boolean {
        if (preSource == null) {
            return false
        }
        val preCursor = preSource.cursor
        val curCursor = getSource().cursor
        if (preCursor != null && curCursor != null) {
            preCursor.moveToFirst()
            val preIndex = preCursor.getColumnIndex("dlink")
            var preDlink: String? = null
            if (preIndex >= 0) {
                try {
                    preDlink = preCursor.getString(preIndex)
                } catch (ignored: Exception) {
                }
            }
            curCursor.moveToFirst()
            val curIndex = curCursor.getColumnIndex("dlink")
            var curDlink: String? = null
            if (curIndex >= 0) {
                try {
                    curDlink = curCursor.getString(curIndex)
                } catch (ignored: Exception) {
                }
            }

            if (TextUtils.isEmpty(preDlink)) {
                preDlink = ""
            }
            if (TextUtils.isEmpty(curDlink)) {
                curDlink = ""
            }
            return TextUtils.equals(preDlink, curDlink)
        }
        return false
    }

    override fun getCount(): Int {
        return getSource().cursor!!.count
    }

    /**
     * createSourceFromCursor reads whatever row the cursor is on, so the move must come first. If
     * index equals count it passes the bound check, but moveToPosition then returns false, and a
     * closed cursor also gives null.
     */
    override fun getSourceAt(index: Int): NormalVideoSource? {
        return getSource().cursor?.takeIf { cursor ->
            index >= 0 && !cursor.isClosed && index <= cursor.count &&
                    cursor.moveToPosition(index)
        }?.let {
            VideoSourceBuilder.createSourceFromCursor(getSource())
        }
    }

    override fun supportsShuffle(): Boolean {
        return true
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun removeAt(index: Int) {
    }
}

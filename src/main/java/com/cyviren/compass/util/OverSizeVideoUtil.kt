/*
 * Filters and checks a list of shared Uris. Each helper moves its work to the IO dispatcher inside
 * a GlobalScope coroutine started on Main, then hands the result to the callback on Main. When
 * CollectionUtils.isEmpty reports the list empty, the helper answers at once, without launching,
 * with an empty list, false or 0.
 */
package com.cyviren.compass.util

import android.net.Uri
import com.jaldevel.drive.kernel.util.CollectionUtils
import com.jaldevel.drive.kernel.util.toRFile
import com.torsavio.united.core.util.collection.toArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 去重
 * */
fun deduplication(uris: ArrayList<Uri>, callback: (ArrayList<Uri>) -> Unit) {
    if (CollectionUtils.isEmpty(uris)) {
        callback.invoke(ArrayList())
        return
    }

    GlobalScope.launch(Dispatchers.Main) {
        val result = withContext(Dispatchers.IO) {
            val uriSet = HashSet<String?>()
            val dataSet = ArrayList<Uri>()
            uris.forEach {
                // HashSet.add returns false for a string already seen, so only the first
                // occurrence is kept and order is preserved, e.g. [a, b, a] gives [a, b].
                if (uriSet.add(it?.toString())) {
                    dataSet.add(it)
                }
            }
            dataSet.toArrayList()
        }
        callback.invoke(result)
    }
}

/** [deduplication] under the name the share receiver calls. */
fun deduplicate(uris: ArrayList<Uri>, callback: (ArrayList<Uri>) -> Unit) = deduplication(uris, callback)

/**
 * 是否全部是video
 * */
fun isAllVideo(uris: ArrayList<Uri>, callback: (Boolean) -> Unit) {
    if (CollectionUtils.isEmpty(uris)) {
        callback.invoke(false)
        return
    }

    GlobalScope.launch(Dispatchers.Main) {
        val result = withContext(Dispatchers.IO) {
            val rFiles = uris.filter {
                // A Uri with a null string, or whose RFile is not video, is filtered out.
                it?.toString()?.let { path -> path.toRFile() }?.isVideo() ?: false
            }
            // Any such drop makes the sizes differ, so the answer is false.
            rFiles.size == uris.size
        }
        callback.invoke(result)
    }
}

/**
 * 筛选超过大小限制的视频个数
 * */
fun overSizeVideoCount(uris: ArrayList<Uri>, callback: (Int) -> Unit) {
    if (CollectionUtils.isEmpty(uris)) {
        callback.invoke(0)
        return
    }

    GlobalScope.launch(Dispatchers.Main) {
        val result = withContext(Dispatchers.IO) {
            val overSizeFiles = uris.map {
                // A null Uri or RFile counts as length 0L.
                it?.toString()?.let { path -> path.toRFile() }?.length() ?: 0L
            }.filter {
                // The test is strict, so a file of exactly DeviceUtil.maxVideoSize() is not
                // counted.
                it > DeviceUtil.maxVideoSize()
            }
            overSizeFiles.size
        }
        callback.invoke(result)
    }

}

/** [overSizeVideoCount] under the name the share-receiving screen calls. */
fun countOverSizeVideos(uris: ArrayList<Uri>, callback: (Int) -> Unit) = overSizeVideoCount(uris, callback)

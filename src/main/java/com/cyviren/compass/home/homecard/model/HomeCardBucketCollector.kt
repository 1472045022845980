package com.cyviren.compass.home.homecard.model

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.cyviren.compass.home.homecard.usecase.HomeCardFilter

/**
 * 通用文件分桶收集器。
 * 按时间桶将 [CloudFile] 收集并分组到对应的 [Bucket]。
 *
 * @param T 目标 UI item 类型
 * @param getCloudFile 获取 CloudFile 的闭包
 * @param filter 判断桶是否可用的过滤器
 * @param map 将 Bucket 转换为 T (UI Model) 的映射函数
 */
class HomeCardBucketCollector<T>(
    private val getCloudFile: () -> CloudFile,
    private val filter: HomeCardFilter,
    private val map: (Bucket) -> T
) {

    // 内部桶数据类
    class Bucket(
        val timestamp: Long,
        val files: MutableList<CloudFile>,
        var count: Int
    )

    private val buckets = mutableMapOf<String, Bucket>()

    fun addFile(
        timestamp: Long,
        type: Int,
    ) {
        /**
         * The key is the date text followed by the type, so files of one type on the same day
         * share a bucket.
         */
        val key = HomeCardUtils.buildBucketKey(timestamp, type)
        /**
         * Rejected keys return before any bucket is created or getCloudFile is called.
         */
        if (!filter.isCardAvailable(key, type)) return

        val bucket = buckets.getOrPut(key) {
            val files = mutableListOf<CloudFile>()
            Bucket(timestamp, files, 0)
        }
        val file = getCloudFile()
        /**
         * GIFs are skipped after the bucket exists, so a bucket can end with count 0 and no files.
         */
        if (FileType.isGif(file.path)) return
        /**
         * This runs before the cap check, so count includes files that are not kept.
         */
        bucket.count++
        // 类型 5 的桶最多保留 3 个文件，但仍计数
        if (type == 5 && bucket.files.size >= 3) {
            return
        }
        bucket.files.add(file)
    }

    fun buildItems(): List<T> {
        return buckets.values.map { map(it) }
    }
}

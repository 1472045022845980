/*
 * Collects object ids once each and logs them in batches, joined by "&", under the operation name.
 */
package com.cyviren.compass.statistics

import com.torsavio.kotlin.extension.Tag

@Tag("ViewClickStatistics")
class ViewClickStatistics(
    private val operation: String,
    private val batchSize: Int = 10,
    private val initialCapacity: Int = 1000
) {

    private val pendingIds = ArrayList<String>()
    /**
     * This map is never cleared, so an id that has been added once is ignored for this object's
     * lifetime.
     */
    private val seenIds = LinkedHashMap<String, Int>(initialCapacity)

    fun flush() {
        if (pendingIds.size > 0) {
            StatisticsLogForMutilFields.getInstance().log(operation, pendingIds.joinToString("&"))
            pendingIds.clear()
        }
    }

    fun add(objId: String) {
        if (seenIds.containsKey(objId)) {
            return
        }
        // With a batchSize of 10, the eleventh new id flushes the first ten before it is queued.
        // Any remaining ids are sent only by an explicit flush().
        if (pendingIds.size >= batchSize) {
            flush()
        }
        pendingIds.add(objId)
        seenIds[objId] = 0
    }
}

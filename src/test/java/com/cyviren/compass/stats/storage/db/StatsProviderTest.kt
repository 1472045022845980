package com.cyviren.compass.stats.storage.db

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Behaviour counts kept by the recorder in the stats provider: one row a behaviour and source. */
@RunWith(RobolectricTestRunner::class)
class StatsProviderTest {
    @Test
    fun countsOfOneBehaviourAndSourceAddUp() {
        val recorder = StatsRecorder()
        recorder.addBehaviorCount("open_file", 3, 1)
        recorder.addBehaviorCount("open_file", 2, 1)
        recorder.addBehaviorCount("open_file", 1, 2)

        RuntimeEnvironment.getApplication().contentResolver.query(StatsContract.Behavior.CONTENT_URI,
            arrayOf("source", "count"), "op=?", arrayOf("open_file"), "source")!!.use { c ->
            assertEquals(2, c.count)
            c.moveToFirst()
            assertEquals(5, c.getInt(1))
            c.moveToNext()
            assertEquals(1, c.getInt(1))
        }
    }
}

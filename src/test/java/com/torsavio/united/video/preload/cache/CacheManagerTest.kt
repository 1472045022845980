package com.torsavio.united.video.preload.cache

import com.torsavio.united.video.preload.cache.jaldevel.Cache
import com.torsavio.united.video.preload.contract.PreviewType
import com.torsavio.united.video.preload.model.PreLoadKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A preloaded video's cache entry, kept in the preload cache provider by md5 and preview type. */
@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {
    @Test
    fun aSavedEntryIsFoundByMd5AndPreviewType() {
        val manager = CacheManager(RuntimeEnvironment.getApplication())
        val cache = Cache("md5-a", PreviewType.TYPE_720.value, "slice-a", 5L, 6L, 1)
        // In use in this process: the app's start-up cache check (CheckCacheTask) does not expire it meanwhile.
        PreloadAccessRecorder.recordAccess(cache.cacheKey)
        assertEquals(0, manager.save(cache))

        assertEquals(cache, manager.findCache(PreLoadKey("md5-a", PreviewType.TYPE_720)))
        assertNull(manager.findCache(PreLoadKey("md5-a", PreviewType.TYPE_1080)))
    }
}

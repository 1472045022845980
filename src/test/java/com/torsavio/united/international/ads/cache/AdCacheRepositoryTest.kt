package com.torsavio.united.international.ads.cache

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A fetched ad is kept in the ads provider (and queued in memory) until it is shown or expires. */
@RunWith(RobolectricTestRunner::class)
class AdCacheRepositoryTest {
    @Test
    fun aSavedAdIsStoredInTheProviderAndPolledOnce() {
        val context = RuntimeEnvironment.getApplication()
        val repository = AdCacheRepository(context)
        val expiry = System.currentTimeMillis() + 60_000
        val id = repository.saveCache(false, "unit-cache-test", "{\"ad\":1}", expiry)

        context.contentResolver.query(AdCacheContract.CACHES, arrayOf("ad_cache_id", "json_content"),
            "ad_unit_id=?", arrayOf("unit-cache-test"), null)!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals(id, c.getString(0))
            assertEquals("{\"ad\":1}", c.getString(1))
        }
        assertEquals(id, repository.pollCache("unit-cache-test")!!.adCacheId)
        assertEquals(null, repository.pollCache("unit-cache-test"))
    }
}

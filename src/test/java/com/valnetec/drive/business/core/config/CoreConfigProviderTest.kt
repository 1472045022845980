package com.valnetec.drive.business.core.config

import android.content.ContentValues
import com.jaldevel.drive.business.core.config.model.ConfigVersionContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The config versions of the kernel's config job: one per key and language, in each account's database. */
@RunWith(RobolectricTestRunner::class)
class CoreConfigProviderTest {
    @Test
    fun versionDefaultsToZeroAndIsReplacedPerKeyAndLanguage() {
        Robolectric.setupContentProvider(ContentProvider::class.java, "com.valnetec.drive.business.core.config")
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = ConfigVersionContract.versionsUri("uid1")
        fun row(key: String, version: Long?) = ContentValues().apply {
            put("key", key); put("language", "en"); if (version != null) put("version", version)
        }
        resolver.bulkInsert(uri, arrayOf(row("home", null), row("ads", 3)))
        resolver.bulkInsert(uri, arrayOf(row("ads", 5)))

        resolver.query(uri, arrayOf("key", "version"), null, null, "key")!!.use { c ->
            assertEquals(2, c.count)
            c.moveToFirst(); assertEquals("ads" to 5L, c.getString(0) to c.getLong(1))
            c.moveToNext(); assertEquals("home" to 0L, c.getString(0) to c.getLong(1))
        }
        resolver.query(ConfigVersionContract.versionsUri("uid2"), null, null, null, null)!!.use { assertEquals(0, it.count) }
    }
}

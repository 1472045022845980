package com.cyviren.compass.business.core.config

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import com.cyviren.compass.business.core.model.ActivityBannerContract
import com.cyviren.compass.business.core.model.ConfigVersionContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The config job keeps one version per config area and language, and the banners it parsed, in
 * this provider; each account has its own database.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigProviderTest {
    private lateinit var resolver: ContentResolver

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(ContentProvider::class.java, "com.cyviren.compass.business.core.config")
        resolver = RuntimeEnvironment.getApplication().contentResolver
    }

    private fun version(key: String, language: String, version: Long) = ContentValues().apply {
        put("key", key)
        put("language", language)
        put("version", version)
    }

    private fun versions(uri: Uri): Map<String, Long> =
        resolver.query(uri, arrayOf("key", "language", "version"), null, null, "key")!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) + "/" + c.getString(1) to c.getLong(2) else null }.toMap()
        }

    @Test
    fun versionIsReplacedPerAreaAndLanguageAndKeptPerAccount() {
        val uid1 = ConfigVersionContract.shardUri("uid1")
        resolver.bulkInsert(uid1, arrayOf(version("home_card", "en", 1), version("home_card", "fr", 1)))
        resolver.bulkInsert(uid1, arrayOf(version("home_card", "en", 7)))

        assertEquals(mapOf("home_card/en" to 7L, "home_card/fr" to 1L), versions(uid1))
        assertEquals(emptyMap<String, Long>(), versions(ConfigVersionContract.shardUri("uid2")))

        // A selection narrows the rows that are read and deleted.
        assertEquals(1, resolver.delete(uid1, "language=?", arrayOf("fr")))
        assertEquals(mapOf("home_card/en" to 7L), versions(uid1))
    }

    @Test
    fun bannersAreStoredInTheirOwnTable() {
        val uri = ActivityBannerContract.shardUri("uid1")
        val banner = ContentValues().apply {
            put("key", "b1")
            put("type", 1)
            put("language", "en")
            put("imageUrl", "http://localhost/b1.webp")
            put("sort", 2)
        }
        resolver.bulkInsert(uri, arrayOf(banner))

        resolver.query(uri, arrayOf("key", "imageUrl", "sort"), null, null, null)!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals("b1", c.getString(0))
            assertEquals("http://localhost/b1.webp", c.getString(1))
            assertEquals(2, c.getInt(2))
        }
        assertEquals(emptyMap<String, Long>(), versions(ConfigVersionContract.shardUri("uid1")))
    }

    @Test
    fun unknownPathIsRejected() {
        val unknown = Uri.parse("content://com.cyviren.compass.business.core.config/other?__shardkey__=uid1")
        assertNull(resolver.query(unknown, null, null, null, null))
        assertEquals(-1, resolver.bulkInsert(unknown, arrayOf(version("a", "en", 1))))
        assertEquals(-1, resolver.delete(unknown, null, null))
    }
}

package com.jaldevel.drive.cloudfile.storage.db

import android.content.ContentValues
import android.net.Uri
import com.jaldevel.drive.db.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The search history is kept per signed-in user; a uri of another user reads and writes nothing. */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryProviderTest {
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    private fun history(user: String): Uri = SearchHistoryContract.SearchHistory.CONTENT_URI.buildUpon()
        .appendPath("history").appendQueryParameter("ndus", Uri.encode(user)).build()

    @After
    fun signOut() = UserSession.saveSession(null, null, null, null)

    @Test
    fun historyOfTheSignedInUserOnly() {
        UserSession.saveSession("token", "user-a", "", "")
        fun search(time: Long) = ContentValues().apply { put("searched_text", "holiday"); put("searched_time", time) }
        resolver.insert(history("user-a"), search(1))
        // Searching the same text again replaces its row.
        resolver.insert(history("user-a"), search(2))
        assertNull(resolver.insert(history("user-b"), search(3)))

        resolver.query(history("user-a"), arrayOf("searched_text", "searched_time"), null, null, null)!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals("holiday", c.getString(0))
            assertEquals(2L, c.getLong(1))
        }
        assertNull(resolver.query(history("user-b"), null, null, null, null))
    }
}

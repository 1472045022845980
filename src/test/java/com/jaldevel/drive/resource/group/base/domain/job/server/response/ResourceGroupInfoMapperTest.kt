package com.jaldevel.drive.resource.group.base.domain.job.server.response

import android.database.MatrixCursor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceGroupInfoMapperTest {

    private fun cursorOf(columns: Array<String>, vararg row: Any?): MatrixCursor =
        MatrixCursor(columns).apply { addRow(row); moveToFirst() }

    @Test
    fun joinedGroupRowBecomesGroupInfoAndBackIntoStoreRow() {
        val cursor = cursorOf(
            arrayOf("group_id", "group_name", "member_count", "is_open", "is_unread", "join_status", "join_time", "has_searched"),
            "g1", "Movies", "12", "0", "2", "1", "1700000000000", "0"
        )
        val info = ResourceGroupInfoMapper.fromCursor(cursor)
        assertEquals("g1", info.groupId)
        assertEquals("Movies", info.groupName)
        assertEquals(12, info.memberCount)
        assertEquals(0, info.isOpen)
        assertTrue("any nonzero unread flag marks the group unread", info.isUnRead)
        assertFalse(info.hasSearched)
        assertEquals(1700000000000L, info.joinTime)
        assertTrue(info.isJoined())

        val group = info.toResourceGroup()
        assertEquals(1, group.isUnread)
        assertEquals(0, group.hasSearched)
        assertEquals("g1", group.toContentValues().getAsString("group_id"))
    }

    @Test
    fun missingOrBadColumnsFallBackToDefaults() {
        val info = ResourceGroupInfoMapper.fromCursor(
            cursorOf(arrayOf("group_id", "member_count", "is_open"), "g2", "3000000000", "")
        )
        assertEquals("", info.groupName)
        assertEquals("a count beyond Int range reads as 0", 0, info.memberCount)
        assertEquals("isOpen defaults to open", 1, info.isOpen)
        assertFalse(info.isJoined())
    }

    @Test(expected = IllegalArgumentException::class)
    fun rowWithoutGroupIdIsRejected() {
        ResourceGroupInfoMapper.fromCursor(cursorOf(arrayOf("group_name"), "Movies"))
    }
}

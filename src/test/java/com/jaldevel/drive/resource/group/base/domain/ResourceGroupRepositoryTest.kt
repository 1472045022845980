package com.jaldevel.drive.resource.group.base.domain

import com.jaldevel.drive.resource.group.base.model.ResourceGroup
import com.jaldevel.drive.resource.group.base.model.ResourceGroupContract
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The groups a user joined, read through the resource-group provider's view with each group's name. */
@RunWith(RobolectricTestRunner::class)
class ResourceGroupRepositoryTest {
    @Test
    fun joinedGroupsComeNewestFirstWithTheirNames() {
        val repository = ResourceGroupRepository(RuntimeEnvironment.getApplication(), "uid-1")
        fun group(id: String, name: String) = ResourceGroup(id, name, null, 3, null, 1, 0, 0, null, 0, 0, null)
        repository.insertResourceGroups(listOf(group("g1", "Films"), group("g2", "Books")))
        repository.insertUserJoinedGroups(listOf(UserJoinedGroup("u1", "g1", 1, 10L),
            UserJoinedGroup("u1", "g2", 1, 20L), UserJoinedGroup("u2", "g1", 1, 30L)))
        repository.deleteUserJoinedGroup(UserJoinedGroup("u2", "g1"))

        fun names(user: String): List<String> = repository.queryUserJoinedGroups(user)!!.use { c ->
            val index = c.getColumnIndexOrThrow(ResourceGroupContract.GROUP_NAME.toString())
            generateSequence { if (c.moveToNext()) c.getString(index) else null }.toList()
        }
        assertEquals(listOf("Books", "Films"), names("u1"))
        assertEquals(emptyList<String>(), names("u2"))
    }
}

/*
 * Opens resource group screens. It hands out the home fragment for a tab position, and builds or
 * starts the post list and feed list activities. Group-specific entries check the group id before
 * touching any activity.
 */
package app.resourcegroup.launch

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.cyviren.compass.resource.group.post.list.ResourceGroupPostListActivity
import com.cyviren.compass.resource.group.square.list.ResourceGroupFeedListActivity
import com.cyviren.compass.resource.group.ui.home.newInstance

object ResourceGroupNavigator {
    fun getHomeFragment(position: Int): Fragment = newInstance(position)

    /**
     * An empty groupId yields null instead of an intent, so callers must handle null before
     * starting anything.
     */
    fun createPostListIntent(context: Context, groupId: String): Intent? {
        return if (groupId.isNotEmpty()) {
            ResourceGroupPostListActivity.createIntent(context, groupId)
        } else {
            null
        }
    }

    fun openFeedList(context: Context) {
        ResourceGroupFeedListActivity.start(context)
    }

    /**
     * Reports whether the post list was actually started; an empty groupId starts nothing and
     * returns false.
     */
    fun openPostList(context: Context, groupId: String): Boolean {
        return if (groupId.isNotEmpty()) {
            ResourceGroupPostListActivity.start(context, groupId)
            true
        } else {
            false
        }
    }
}

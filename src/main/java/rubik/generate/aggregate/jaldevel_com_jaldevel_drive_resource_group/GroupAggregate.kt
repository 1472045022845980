/*
 * Exposes resource-group screens through a path router. The companion supplies a factory and URI,
 * and four route methods delegate straight to ResourceGroupNavigator. onRoute turns a path plus
 * positional queries into a call to one of those methods. Paths are matched by exact string, and
 * an unknown path throws BadPathOrVersionException. Three paths store their return value in
 * results, while the feed page path stores nothing.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_resource_group

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.resourcegroup.launch.ResourceGroupNavigator
import app.route.registry.annotation.ModelMarker
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_resource_group.GroupRouteActions

@Keep
@ModelMarker
public class GroupAggregate : Aggregatable, GroupRouteActions {
    @Keep
    @ModelMarker
    public companion object : com.lanbevo.context.AggregateFactory() {
        /**
         * Builds a new GroupAggregate for each call; the class keeps no fields.
         */
        public override val CREATOR: (() -> Aggregatable) = { GroupAggregate() }

        public override val URI: String = "jaldevel://com.jaldevel.drive.resource.group"

        public override val EVENT_MSGS: List<String> = emptyList()
    }

    public override fun getResourceGroupHomeFragment(toIndex: Int): Fragment? =
        ResourceGroupNavigator.getHomeFragment(toIndex)

    public override fun getResourceGroupPostActivityIntent(context: Context, groupId: String):
            Intent? = ResourceGroupNavigator.createPostListIntent(context, groupId)

    public override fun openResourceGroupFeedHomePage(context: Context): Unit =
        ResourceGroupNavigator.openFeedList(context)

    public override fun openResourceGroupPostPage(context: Context, groupId: String): Boolean? =
        ResourceGroupNavigator.openPostList(context, groupId)

    // Arguments are read from queries by position; a returned value is stored at index 0 of results.
    public override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results): Unit {
        when {
            // A null or non-Int at index 0 makes the cast throw before the navigator is reached.
            path == "get/resource/group/home/fragment" -> {
                results.set(0, Result(this.getResourceGroupHomeFragment(queries.get(0, null) as Int)))
            }
            // Index 0 must be a Context and index 1 a String. The Boolean? return is wrapped in
            // Result and stored even when it is null.
            path == "open/resource/group/post/page" -> {
                results.set(0, Result(this.openResourceGroupPostPage(queries.get(0, null) as Context,
                        queries.get(1, null) as String)))
            }
            path == "get/resource/group/post/activity/intent" -> {
                results.set(0,
                        Result(this.getResourceGroupPostActivityIntent(queries.get(0, null) as Context, queries.get(1, null) as String)))
            }
            // Unlike the other paths, this one returns nothing and leaves results untouched.
            path == "open/resource/group/feed/home/page" -> {
                this.openResourceGroupFeedHomePage(queries.get(0, null) as Context)
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * Events are ignored, and EVENT_MSGS declares none.
     */
    public override fun onEvent(msg: String, queries: com.lanbevo.route.Queries): Unit {
    }
}

/*
 * Exposes the resource group context as static calls, which Java can reach through @JvmStatic.
 * Every call reads rubikRouteAction, whose getter fetches the object registered under URI and
 * checks it against GroupRouteActions. The call then forwards its arguments and returns the result
 * unchanged, null included. Uris builds one address per operation by appending a path to URI, and
 * Toucher binds a callback to the same URI.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_resource_group

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.lanbevo.router.exception.RContextNotFoundException
import com.lanbevo.router.exception.RubikNotInitException
import app.route.registry.annotation.ModelMarker as a
import app.route.registry.RouteRegistry
import app.route.touch.TouchBinder

@a
@Keep
class GroupContext {

    @a
    @Keep
    companion object {
        const val URI = "jaldevel://com.jaldevel.drive.resource.group"

        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun getResourceGroupHomeFragment(toIndex: Int): Fragment? {
            return rubikRouteAction.getResourceGroupHomeFragment(toIndex)
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun getResourceGroupPostActivityIntent(context: Context, groupId: String): Intent? {
            return rubikRouteAction.getResourceGroupPostActivityIntent(context, groupId)
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun openResourceGroupFeedHomePage(context: Context): Unit {
            return rubikRouteAction.openResourceGroupFeedHomePage(context)
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun openResourceGroupPostPage(context: Context, groupId: String): Boolean? {
            return rubikRouteAction.openResourceGroupPostPage(context, groupId)
        }

        // Looked up again on every access.
        private val rubikRouteAction: GroupRouteActions
            @Throws(RContextNotFoundException::class, RubikNotInitException::class)
            get() {
                // A null result and an object of another type both fail the is test. In either
                // case every forwarding call above throws RContextNotFoundException carrying the
                // URI string.
                val aggregatable = RouteRegistry.createAggregatable(URI)
                return if (aggregatable is GroupRouteActions) {
                    aggregatable
                } else {
                    val message = URI
                    throw RContextNotFoundException(message)
                }
            }
    }

    @a
    @Keep
    object Uris {
        @JvmField val GET_RESOURCE_GROUP_HOME_FRAGMENT = "$URI/get/resource/group/home/fragment"
        @JvmField val GET_RESOURCE_GROUP_POST_ACTIVITY_INTENT = "$URI/get/resource/group/post/activity/intent"
        @JvmField val OPEN_RESOURCE_GROUP_FEED_HOME_PAGE = "$URI/open/resource/group/feed/home/page"
        @JvmField val OPEN_RESOURCE_GROUP_POST_PAGE = "$URI/open/resource/group/post/page"
    }

    @a
    @Keep
    class Toucher(action: () -> Unit) {
        /**
         * TouchBinder.bind runs in the constructor, so touch has already bound the action by the
         * time it returns. miss only forwards a second action to the holder that bind returned.
         */
        private val holder = TouchBinder.bind(URI, action)

        fun miss(action: () -> Unit) = holder.miss(action)
    }

}

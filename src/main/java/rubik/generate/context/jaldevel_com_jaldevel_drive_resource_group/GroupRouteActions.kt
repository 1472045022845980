/*
 * Lists the four operations an object must provide for GroupContext's getter to accept it. The
 * facade methods there mirror these signatures one for one.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_resource_group

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.lanbevo.context.RouteActions
import app.route.registry.annotation.ModelMarker as a

@a
@Keep
interface GroupRouteActions : RouteActions {
    fun getResourceGroupHomeFragment(toIndex: Int): Fragment?
    fun getResourceGroupPostActivityIntent(context: Context, groupId: String): Intent?
    fun openResourceGroupFeedHomePage(context: Context): Unit
    fun openResourceGroupPostPage(context: Context, groupId: String): Boolean?
}

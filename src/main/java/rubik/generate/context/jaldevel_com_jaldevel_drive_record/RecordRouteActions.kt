/*
 * Declares the contract an object must meet for RecordContext's getter to accept it rather than
 * throw.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_record

import androidx.annotation.Keep
import com.lanbevo.context.RouteActions
import app.route.registry.annotation.ModelMarker as a

@a
@Keep
interface RecordRouteActions : RouteActions {
    fun placeholder(): Unit
}

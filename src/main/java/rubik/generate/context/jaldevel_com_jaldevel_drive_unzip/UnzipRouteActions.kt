/*
 * The unzip module's implementation must meet this contract for UnzipContext to forward
 * placeHolder calls to it.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_unzip

import android.content.Context
import androidx.annotation.Keep
import com.lanbevo.context.RouteActions
import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
interface UnzipRouteActions : RouteActions {
    fun placeHolder(context: Context?)
}

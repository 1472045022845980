/*
 * Describes the unzip context to the route framework: its URI, a version, and a descriptor listing
 * the placeHolder API with its nullable Context parameter.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_unzip

import androidx.annotation.Keep
import app.route.model.RContext
import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
class UnzipContextId : RContext(
    "jaldevel://com.jaldevel.drive.unzip",
    "1.1.0",
    "<CTX><API>placeHolder||false|false|<QUER>android.content.Context?|false|false|null</QUER>|null|null|null|false</API>|||</CTX>"
)

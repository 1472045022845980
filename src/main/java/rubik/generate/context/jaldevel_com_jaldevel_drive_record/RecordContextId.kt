/*
 * Passes the record URI, a version string and a descriptor naming the single placeholder path to
 * the superclass.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_record

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker as a
import app.route.model.RContext as e

@a
@Keep
class RecordContextId : e(
    "jaldevel://com.jaldevel.drive.record",
    "1.1.0",
    "<CTX><API>placeholder||false|false||null|null|null|false</API>|||</CTX>"
)

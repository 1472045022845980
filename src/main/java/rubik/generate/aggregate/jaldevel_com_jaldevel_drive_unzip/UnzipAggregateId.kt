/*
 * Registers the unzip URI, a version string and a descriptor that lists the placeHolder route with
 * its one nullable Context query.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_unzip

import androidx.annotation.Keep
import app.route.model.RAggregate
import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
class UnzipAggregateId : RAggregate("jaldevel://com.jaldevel.drive.unzip", "1.1.0-AUTO", "<CTX><API>placeHolder||false|false|<QUER>android.content.Context?|false|false|null</QUER>|null|null|null|false</API>|||</CTX>")

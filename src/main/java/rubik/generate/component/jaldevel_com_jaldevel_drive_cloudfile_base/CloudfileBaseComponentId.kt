package rubik.generate.component.jaldevel_com_jaldevel_drive_cloudfile_base

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

/**
 * The first list is empty. The second names each component this one depends on, with its URI,
 * version and flavor.
 */
@Keep
@ModelMarker
class CloudfileBaseComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.cloudfile_base",
  "0.0.4.1",
  "release",
  emptyList(),listOf( RComponent("jaldevel://com.jaldevel.drive.network_base","1.2.1.2","release"),
RComponent("jaldevel://com.jaldevel.drive.filesystem_db","1.0.3","release"),
RComponent("jaldevel://com.jaldevel.drive.kernel","1.1.25.1","release"),
RComponent("jaldevel://com.jaldevel.drive.component_mediation","0.0.2.1","release"),
RComponent("jaldevel://com.jaldevel.drive.common","1.1.0","release")
)
)

package rubik.generate.component.jaldevel_com_jaldevel_drive_network_base

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

/**
 * Security is declared with the teraBoxRelease flavor, while every other dependency listed here
 * uses release.
 */
@Keep
@ModelMarker
class NetworkBaseComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.network_base",
  "1.2.1.3",
  "release",
  emptyList(),listOf( RComponent("jaldevel://com.jaldevel.drive.kernel","1.1.25.1","release"),
RComponent("jaldevel://com.jaldevel.drive.component_mediation","0.0.2.1","release"),
RComponent("jaldevel://com.jaldevel.drive.filesystem_db","1.0.3","release"),
RComponent("jaldevel://com.jaldevel.drive.common","1.1.0","release"),
RComponent("jaldevel://com.jaldevel.drive.security","1.0.3","teraBoxRelease")
)
)

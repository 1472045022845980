package rubik.generate.component.bd_netdisk_com_jaldevel_drive_resource_group_base

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

/**
 * The flavor here is syneTorRelease, while both listed dependencies are declared with the release
 * flavor.
 */
@Keep
@ModelMarker
class ResourceGroupBaseComponentId : RComponent(
  "bd_netdisk://com.jaldevel.drive.resource_group_base",
  "1.1.25",
  "syneTorRelease",
  emptyList(),listOf( RComponent("bd_netdisk://com.jaldevel.drive.kernel","1.1.25.43","release"),
RComponent("bd_netdisk://com.jaldevel.drive.common","1.1.0","release")
)
)

package rubik.generate.component.bd_netdisk_com_jaldevel_drive_kernel

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

/**
 * Both lists are empty, so this component declares no contexts and no component dependencies.
 */
@Keep
@ModelMarker
class KernelComponentId : RComponent(
  "bd_netdisk://com.jaldevel.drive.kernel",
  "1.1.25.36",
  "release",
  emptyList(),emptyList()
)

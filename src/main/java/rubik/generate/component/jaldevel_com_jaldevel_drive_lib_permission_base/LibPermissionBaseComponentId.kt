package rubik.generate.component.jaldevel_com_jaldevel_drive_lib_permission_base

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent
import app.route.model.RContext

/**
 * The first list holds RContext entries, so this component declares contexts as well as a
 * component dependency.
 */
@Keep
@ModelMarker
class LibPermissionBaseComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.lib_permission_base",
  "0.1.0.9_coco",
  "syneTorRelease",
  listOf( RContext("jaldevel://com.synetor.drive","1.1.0.10"),
RContext("jaldevel://com.jaldevel.drive.base_module","1.1.0.3")
),listOf( RComponent("jaldevel://com.jaldevel.drive.kernel","1.1.25.12","release")
)
)

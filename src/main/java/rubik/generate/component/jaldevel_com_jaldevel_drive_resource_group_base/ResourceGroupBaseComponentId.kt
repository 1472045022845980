/*
 * Declares the resource-group-base component's identity for the routing model. It passes its URI,
 * version and "syneTorRelease" variant, an empty first list, and a second list that names the
 * kernel, network_base and common components, each by URI, version and variant.
 */
package rubik.generate.component.jaldevel_com_jaldevel_drive_resource_group_base

import com.lanbevo.annotations.source.RComponent
import com.lanbevo.annotations.source.RGenerated
import app.route.model.RComponent as RComponentId

@RComponent
@RGenerated
public class ResourceGroupBaseComponentId : RComponentId(
  "jaldevel://com.jaldevel.drive.resource_group_base",
  "1.1.20-coco",
  "syneTorRelease",
  emptyList(),
  listOf(
    RComponentId(
      "jaldevel://com.jaldevel.drive.kernel",
      "1.1.25.10",
      "release"
    ),
    RComponentId(
      "jaldevel://com.jaldevel.drive.network_base",
      "1.2.3",
      "release"
    ),
    RComponentId(
      "jaldevel://com.jaldevel.drive.common",
      "1.1.0",
      "release"
    )
  )
)

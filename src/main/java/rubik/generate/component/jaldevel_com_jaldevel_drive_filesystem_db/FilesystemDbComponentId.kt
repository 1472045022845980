/*
 * Declares the filesystem_db component, version 1.0.3, release flavor, listing one kernel
 * component entry at version 1.1.25.
 */
package rubik.generate.component.jaldevel_com_jaldevel_drive_filesystem_db

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

@Keep
@ModelMarker
class FilesystemDbComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.filesystem_db",
  "1.0.3",
  "release",
  emptyList(),listOf( RComponent("jaldevel://com.jaldevel.drive.kernel","1.1.25","release")
)
)

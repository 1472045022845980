/*
 * Declares the common component, version 1.1.0, release flavor, listing a single kernel component
 * entry at version 1.1.0.
 */
package rubik.generate.component.jaldevel_com_jaldevel_drive_common

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

@Keep
@ModelMarker
class CommonComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.common",
  "1.1.0",
  "release",
  emptyList(),listOf( RComponent("jaldevel://com.jaldevel.drive.kernel","1.1.0","release")
)
)

/*
 * Declares the component_mediation component, version 0.0.3, release flavor, with both lists
 * empty.
 */
package rubik.generate.component.jaldevel_com_jaldevel_drive_component_mediation

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

@Keep
@ModelMarker
class ComponentMediationComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.component_mediation",
  "0.0.3",
  "release",
  emptyList(),emptyList()
)

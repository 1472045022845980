package rubik.generate.component.jaldevel_com_jaldevel_drive_security

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RComponent

/**
 * The version string carries a suffix after the numbers, and the flavor is syneTorRelease.
 */
@Keep
@ModelMarker
class SecurityComponentId : RComponent(
  "jaldevel://com.jaldevel.drive.security",
  "1.0.3-nofsec",
  "syneTorRelease",
  emptyList(),listOf( RComponent("jaldevel://com.jaldevel.drive.kernel","1.1.25.1","release")
)
)

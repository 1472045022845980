package rubik.generate.component.jaldevel_com_jaldevel_drive_kernel

import com.lanbevo.annotations.source.RComponent
import com.lanbevo.annotations.source.RGenerated
import app.route.model.RComponent as RComponentId

/**
 * Gives this component's URI, version and "release" variant. Both lists are empty.
 */
@RComponent
@RGenerated
public class KernelComponentId : RComponentId(
  "jaldevel://com.jaldevel.drive.kernel",
  "1.1.25.5",
  "release",
  emptyList(),
  emptyList()
)

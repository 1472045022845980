/*
 * Registers the same URI as RecordAggregate, with a descriptor naming its one path, placeholder,
 * which has no QUER or RSUT entry.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_record

import androidx.annotation.Keep
import app.route.model.RAggregate
import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
public class RecordAggregateId : RAggregate(
    "jaldevel://com.jaldevel.drive.record",
    "1.1.0-AUTO",
    "<CTX><API>placeholder||false|false||null|null|null|false</API>|||</CTX>"
)

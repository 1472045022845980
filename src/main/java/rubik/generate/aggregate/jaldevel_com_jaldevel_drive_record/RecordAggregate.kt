package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_record

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_record.RecordRouteActions

@Keep
@ModelMarker
public class RecordAggregate : Aggregatable, RecordRouteActions {
    @Keep
    @ModelMarker
    public companion object : com.lanbevo.context.AggregateFactory() {
        /**
         * Each invocation builds a fresh instance, and the class has no fields, so no state is
         * shared between routes.
         */
        public override val CREATOR: (() -> Aggregatable) = { RecordAggregate() }

        public override val URI: String = "jaldevel://com.jaldevel.drive.record"

        public override val EVENT_MSGS: List<String> = emptyList()
    }

    public override fun placeholder(): Unit = com.torsavio.united.record.component.placeholder()

    public override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results): Unit {
        when {
            // The path must match exactly. This path writes nothing into results, and any other
            // path throws.
            path == "placeholder" -> {
                return placeholder()
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    public override fun onEvent(msg: String, queries: com.lanbevo.route.Queries): Unit {
    }
}

package app.route.registry

import com.lanbevo.context.Aggregatable
import com.lanbevo.logger.Logger
import com.lanbevo.route.exception.BadAggregatableClassException
import com.lanbevo.router.exception.RubikNotInitException
import kotlin.reflect.full.companionObjectInstance

object RouteRegistry {
    private val creatorsByUri = mutableMapOf<String, () -> Aggregatable>()
    private val creatorsByEventMsg = mutableMapOf<String, MutableSet<() -> Aggregatable>>()

    fun createAggregatable(uri: String): Aggregatable? {
        // An empty map means nothing has registered, so lookups throw instead of returning null.
        if (creatorsByUri.isEmpty()) throw RubikNotInitException()
        return creatorsByUri[uri]?.invoke()
    }

    fun withLogger(block: (Logger) -> Unit) {
        block(Logger)
    }

    fun registerByClassName(className: String) {
        try {
            val companionObjectInstance: Any? =
                Class.forName(className).kotlin.companionObjectInstance
            val aggregator = companionObjectInstance as? com.lanbevo.context.a
                ?: throw BadAggregatableClassException(className)
            aggregator.register()

        } catch (e: Exception) {
            // Any failure, including a companion of the wrong type, is only logged and never
            // rethrown.
            Logger.d()(" RUBIK register on className: $className with exception : $e", e)
        }
    }

    fun register(factory: com.lanbevo.context.a) {
        try {
            // The first registration of a URI wins, and later factories with that URI are ignored
            // along with their event messages.
            if (!creatorsByUri.containsKey(factory.URI)) {
                creatorsByUri[factory.URI] = factory.CREATOR
                factory.EVENT_MSGS.forEach { msg ->
                    creatorsByEventMsg.getOrPut(msg) { mutableSetOf() }
                        .add(factory.CREATOR)
                }
            }
        } catch (e: Exception) {
            Logger.d()(" RUBIK register on uri: ${factory.URI} with exception : $e", e)
        }
    }

    fun isRegistered(uri: String) = creatorsByUri.containsKey(uri)
}

/*
 * Keeps a registry of aggregate creators, keyed by context URI and by event message, filled by the
 * register calls and read to build aggregates on demand. Routing picks the registered URI that is
 * the longest prefix of a full route URI and hands that aggregate the remaining path. Emitting an
 * event invokes every creator listening to the message. createAggregatable throws when nothing has
 * been registered yet, so registration has to come first.
 */
package app.route.registry

import com.lanbevo.context.Aggregatable
import com.lanbevo.logger.Logger
import com.lanbevo.route.exception.BadAggregatableClassException
import com.lanbevo.router.exception.RContextNotFoundException
import com.lanbevo.router.exception.RubikNotInitException
import kotlin.reflect.full.companionObjectInstance

object RouteRegistry {
    /**
     * One creator per context URI; the first registration of a URI wins, and later ones are
     * ignored.
     */
    private val creatorsByUri = mutableMapOf<String, () -> Aggregatable>()
    /**
     * A creator is added to the set of every message listed in its factory's EVENT_MSGS; a set
     * holds each creator at most once.
     */
    private val creatorsByEventMsg = mutableMapOf<String, MutableSet<() -> Aggregatable>>()

    fun createAggregatable(uri: String): Aggregatable? {
        // An empty map means no context has been registered yet, and that is reported as not
        // initialised rather than as an unknown URI.
        if (creatorsByUri.isEmpty()) throw RubikNotInitException()
        // Invokes the stored creator on every call; an unknown URI gives null.
        return creatorsByUri[uri]?.invoke()
    }

    /** The contexts' name for [createAggregatable]. */
    fun find(uri: String): Aggregatable? = createAggregatable(uri)

    fun withLogger(block: (Logger) -> Unit) {
        block(Logger)
    }

    /** [withLogger], with the logger as receiver. */
    fun configureLogger(block: Logger.() -> Unit) = withLogger { it.block() }

    /**
     * Loads the class by name and takes its Kotlin companion object. If that companion is an
     * AggregateFactory, its own register is called. A missing class, a wrong companion type or any
     * other exception is passed to the logger's error handler instead of being thrown.
     */
    fun registerByClassName(className: String) {
        try {
            val companionObjectInstance: Any? =
                Class.forName(className).kotlin.companionObjectInstance
            val aggregator = companionObjectInstance as? com.lanbevo.context.AggregateFactory
                ?: throw BadAggregatableClassException(className)
            aggregator.register()

        } catch (e: Exception) {
            Logger.errorHandler()(" RUBIK register on className: $className with exception : $e", e)
        }
    }

    fun register(factory: com.lanbevo.context.AggregateFactory) {
        try {
            // A URI already present is skipped entirely, so its event messages are not added a
            // second time either.
            if (!creatorsByUri.containsKey(factory.URI)) {
                creatorsByUri[factory.URI] = factory.CREATOR
                factory.EVENT_MSGS.forEach { msg ->
                    creatorsByEventMsg.getOrPut(msg) { mutableSetOf() }
                        .add(factory.CREATOR)
                }
            }
        } catch (e: Exception) {
            Logger.errorHandler()(" RUBIK register on uri: ${factory.URI} with exception : $e", e)
        }
    }

    /** A context written as a [com.lanbevo.context.ModuleContext] registers like an aggregate's factory. */
    fun register(context: com.lanbevo.context.ModuleContext) {
        // URI and EVENT_MSGS are read once here, while CREATOR calls getCREATOR again on every
        // invocation.
        register(object : com.lanbevo.context.AggregateFactory() {
            override val CREATOR: () -> Aggregatable = { context.getCREATOR().invoke() }
            override val URI: String = context.getURI()
            override val EVENT_MSGS: List<String> = context.getEVENT_MSGS()
        })
    }

    fun isRegistered(uri: String) = creatorsByUri.containsKey(uri)

    /**
     * Runs the API that a full route URI names, e.g. "jaldevel://com.jaldevel.drive.backup/merge/local_media":
     * the longest registered context URI that prefixes it picks the aggregate, the rest is the path.
     */
    fun route(uri: String, queries: com.lanbevo.route.Queries, results: com.lanbevo.route.Results) {
        // Only keys followed by a slash count as prefixes, so context a/b does not match a/bc, and
        // a route equal to a context URI matches nothing. With both a and a/b registered, a/b/c
        // picks a/b.
        val contextUri = creatorsByUri.keys.filter { uri.startsWith("$it/") }.maxByOrNull { it.length }
            ?: throw RContextNotFoundException(uri)
        val aggregatable = createAggregatable(contextUri) ?: throw RContextNotFoundException(contextUri)
        // Passes the path after the context URI and its slash; for a/b/c under context a/b the
        // path is c.
        aggregatable.onRoute(uri.substring(contextUri.length + 1), queries, results)
    }

    /** Hands an event message to a new aggregate of every context that listens to it. */
    fun emit(msg: String, queries: com.lanbevo.route.Queries) {
        // An unknown message does nothing; otherwise each listening creator is invoked once, and
        // its result receives the event.
        creatorsByEventMsg[msg]?.forEach { it().onEvent(msg, queries) }
    }
}

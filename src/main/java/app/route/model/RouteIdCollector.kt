package app.route.model

import com.lanbevo.identity.exception.DuplicateComponentException
import com.lanbevo.identity.exception.DuplicateContextException
import com.lanbevo.identity.exception.UriNotConformException

/**
 * Gathers the generated id classes by URI and, in [build], creates each one and checks that it
 * declares the URI it is listed under and that no URI is listed twice. An id class that is not
 * packed into this build is skipped.
 */
class RouteIdCollector {
    private val components = LinkedHashMap<String, Pair<String, String?>>()
    private val contexts = LinkedHashMap<String, String>()

    val componentIds = ArrayList<RComponent>()
    val aggregateIds = ArrayList<RAggregate>()
    val contextIds = ArrayList<RContext>()

    fun addComponent(uri: String, componentIdClass: String, aggregateIdClass: String?) {
        if (components.containsKey(uri)) throw DuplicateComponentException(uri)
        components[uri] = componentIdClass to aggregateIdClass
    }

    fun addContext(uri: String, contextIdClass: String) {
        if (contexts.containsKey(uri)) throw DuplicateContextException(uri)
        contexts[uri] = contextIdClass
    }

    fun build() {
        for ((uri, classes) in components) {
            create<RComponent>(uri, classes.first)?.let { componentIds.add(it) }
            classes.second?.let { name -> create<RAggregate>(uri, name)?.let { aggregateIds.add(it) } }
        }
        for ((uri, name) in contexts) {
            create<RContext>(uri, name)?.let { contextIds.add(it) }
        }
    }

    private inline fun <reified T : RItem> create(uri: String, className: String): T? {
        val clazz = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return null
        }
        val item = clazz.newInstance() as? T ?: return null
        if (item.uri != uri) throw UriNotConformException(uri, item.uri)
        return item
    }
}

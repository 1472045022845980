// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.context

import app.route.registry.RouteRegistry

/**
 * The factory that an aggregate's companion object is: the context URI it serves, how to create
 * the aggregate, and the event messages it listens to. [register] hands it to [RouteRegistry].
 */
abstract class AggregateFactory {
    abstract val CREATOR: () -> Aggregatable
    abstract val URI: String
    abstract val EVENT_MSGS: List<String>

    fun register() {
        RouteRegistry.register(this)
    }
}

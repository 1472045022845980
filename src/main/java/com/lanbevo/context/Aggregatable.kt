package com.lanbevo.context

/**
 * A module's implementation of its route context: [onRoute] runs the API named by a path with its
 * queries and puts what it returns into the results; [onEvent] receives the messages it listens to.
 */
interface Aggregatable {
    fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: com.lanbevo.route.Results)

    fun onEvent(msg: String, queries: com.lanbevo.route.Queries)
}

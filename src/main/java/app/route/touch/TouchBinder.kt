package app.route.touch

import app.route.registry.RouteRegistry

/**
 * A context's touch: the action runs at once when an aggregate serves the URI; otherwise the
 * actions handed to [miss] run instead. An exception of an action reaches the caller.
 */
class TouchHolder(val uri: String, action: () -> Unit) {
    val touched: Boolean = RouteRegistry.isRegistered(uri)

    init {
        if (touched) action()
    }

    fun miss(action: () -> Unit) {
        if (!touched) action()
    }
}

object TouchBinder {
    @JvmStatic
    fun bind(uri: String, action: () -> Unit): TouchHolder = TouchHolder(uri, action)
}

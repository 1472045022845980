package app.route.registry.entry

/** Marks a model that a route entry hands across modules. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class RouteEntry

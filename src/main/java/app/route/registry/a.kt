package app.route.registry

/** The shell's short name for [RouteRegistry]. */
typealias a = RouteRegistry

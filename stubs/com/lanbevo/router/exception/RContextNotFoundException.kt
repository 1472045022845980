// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.router.exception

/** No registered aggregate serves the context URI. */
class RContextNotFoundException(uri: String? = null) : RuntimeException("context not found: $uri")

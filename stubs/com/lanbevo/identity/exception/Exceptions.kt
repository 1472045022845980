// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.identity.exception

/** Two component id classes declare the same URI. */
class DuplicateComponentException(uri: String? = null) : RuntimeException("duplicate component: $uri")

/** Two context id classes declare the same URI. */
class DuplicateContextException(uri: String? = null) : RuntimeException("duplicate context: $uri")

/** An id class declares a URI other than the one it is registered under. */
class UriNotConformException(expected: String? = null, actual: String? = null) :
    RuntimeException("uri $actual does not conform to $expected")

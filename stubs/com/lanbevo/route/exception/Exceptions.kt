// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.route.exception

/** The path (or its version) names no route of the aggregate. */
class BadPathOrVersionException(path: String? = null) : RuntimeException("bad path or version: $path")

/** A generated type token gave no type. */
class BadTypeException(message: String? = null) : RuntimeException(message ?: "bad type")

/** A mapped value is not of the class that the route returns. */
class BadValueException(expected: String? = null, value: Any? = null) :
    RuntimeException("expected $expected, got ${value?.javaClass?.name}")

/** A class named for registration has no aggregate factory as its companion. */
class BadAggregatableClassException(className: String? = null) :
    RuntimeException("not an aggregatable class: $className")

package app.route.registry.annotation

/**
 * Marks the classes that the route generator wrote or that routes hand across modules, so that
 * they are kept as they are.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ModelMarker

package common.core.base.model.annotation.keep

/**
 * Marks a model class whose fields are read by name (Gson), so that shrinking keeps them.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class KeepModel

package debug.tools.logging.annotation

/** Marks a model class whose instances are written to the debug log; it carries no behaviour. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Logger

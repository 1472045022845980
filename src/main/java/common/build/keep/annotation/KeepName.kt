package common.build.keep.annotation

/** Marks a class whose name the shrinker must keep (it is looked up or serialized by name). */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class KeepName

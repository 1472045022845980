package app.route.model

/** A route id: the URI of a component, context or aggregate and its version mark. */
abstract class RItem {
    abstract val uri: String
    abstract val mark: VersionMark

    override fun toString(): String = "uri:$uri ${mark.describe()}"
}

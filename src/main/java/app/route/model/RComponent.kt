/*
 * Route item for a component: a URI and version mark, plus the contexts it depends on and the
 * components packed inside it.
 */
package app.route.model

open class RComponent(
    override val uri: String,
    override val mark: VersionMark,
    val dependencies: List<RContext>,
    val packed: List<RComponent>
) : RItem() {

    /**
     * Passes variant by name, so the mark's token stays null; the component starts with no
     * dependencies and nothing packed.
     */
    constructor(uri: String, version: String, variant: String)
            : this(uri, VersionMark(version, variant = variant), listOf(), listOf())

    constructor(
        uri: String,
        version: String,
        variant: String,
        dependencies: List<RContext>,
        packed: List<RComponent>
    ) : this(uri, VersionMark(version, variant = variant), dependencies, packed)

    override fun toString(): String =
        " RComponent ${super.toString()}"
}

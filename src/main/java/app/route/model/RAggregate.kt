/*
 * Route item naming an aggregate by URI and version mark; secondary constructors wrap a version,
 * optionally with a token, into the mark.
 */
package app.route.model

open class RAggregate(
    override val uri: String,
    override val mark: VersionMark
) : RItem() {
    constructor(uri: String, version: String)
            : this(uri, VersionMark(version))

    constructor(uri: String, version: String, token: String)
            : this(uri, VersionMark(version, token))

    override fun toString(): String =
        " RAggregate ${super.toString()}"
}

/*
 * A version mark with an empty version, printed with a possible-non-support prefix.
 */
package app.route.model

class NotSupportedMark : VersionMark("") {
    override fun toString(): String =
        " MayBeNotSupport ${super.toString()}"
}

/*
 * Holds a version string with an optional token, variant and md5, and compares marks either by
 * token or by version compatibility. Compatibility tries an exact match first, then a suffix match
 * in each direction, so swapping the two marks gives the same answer. Two printed forms differ
 * only in whether the token value is shown.
 */
package app.route.model

open class VersionMark(
    val version: String,
    private val token: String? = null,
    private val variant: String? = null,
    private val md5: String? = null
) {

    /**
     * True only when contextVersion ends in -AUTO and, with that suffix removed, equals
     * annotationVersion with any trailing -DEV removed. For example, 1.0-AUTO matches 1.0-DEV and
     * 1.0. But 1.0-DEV as contextVersion always gives false, which is why isCompatible calls this
     * in both orders.
     */
    private fun matchesVersionSuffix(contextVersion: String, annotationVersion: String): Boolean {
        return if (contextVersion.isAutoVersion()) {
            if (annotationVersion.isDevVersion()) {
                contextVersion.removeAutoSuffix() == annotationVersion.removeDevSuffix()
            } else {
                contextVersion.removeAutoSuffix() == annotationVersion
            }
        } else {
            false
        }
    }

    /**
     * 判断两个 [VersionMark] 的令牌是否相同
     *
     * @param other 另一个 [VersionMark]
     *
     * @return 如果相同 true，否则 false
     */
    fun sharesToken(other: VersionMark): Boolean {
        // Both tokens must be non-null, so two marks that both lack a token never count as sharing
        // one.
        if (token != null && other.token != null) {
            if (token == other.token) {
                return true
            }
        }
        return false
    }

    /**
     * 判断两个 [VersionMark] 是否兼容
     *
     * v1.0.0-AUTO 和 v1.0.0-DEV 被认作是兼容的
     *
     * @param other 另一个 [VersionMark]
     *
     * @return 如果兼容 true，否则 false
     */
    fun isCompatible(other: VersionMark): Boolean {
        // Example: 2.1-DEV against 2.1-AUTO fails the exact check and the first call, then passes
        // the second call with the arguments swapped.
        return version == other.version
            || matchesVersionSuffix(version, other.version)
            || matchesVersionSuffix(other.version, version)
    }

    /**
     * Prints the token value itself, unlike toString, which only reports that a token exists.
     */
    fun describe(): String {
        return " version:$version " +
            (if (variant != null) " variant:$variant " else "") +
            (if (token != null) " token:$token " else "") +
            (if (md5 != null) " md5:$md5 " else "")
    }

    /**
     * Hides the token value and prints only HAS when one is present; version, variant and md5
     * print as in describe.
     */
    override fun toString(): String =
        " version:$version " +
            (if (variant != null) " variant:$variant " else "") +
            (if (token != null) " token: HAS " else "") +
            (if (md5 != null) " md5:$md5 " else "")
}

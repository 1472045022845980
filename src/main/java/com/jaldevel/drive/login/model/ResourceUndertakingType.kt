/*
 * Lists two types, each carrying the string name used for it.
 */
package com.jaldevel.drive.login.model

enum class ResourceUndertakingType(val typeName: String) {
    RESOURCE_CIRCLE("resourceCircle"),
    CHAIN("chain")
}

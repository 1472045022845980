package com.cyviren.compass.login.model

/**
 * @Desc 资源承接方式
 */
enum class ResourceUndertakingType(val typeName : String) {

    /**
     * 资源圈
     */
    RESOURCE_CIRCLE(typeName = "resourceCircle"),

    /**
     * 资源连
     */
    CHAIN(typeName = "chain")
}

package com.lanbevo.route

/**
 * Query data type
 */
enum class QueryType {
    /**
     * Can be anything
     */
    ANY,

    /**
     * Can be parcelable
     */
    PARCELABLE,

    /**
     * Can be serializable
     */
    SERIALIZABLE,

    /**
     * Can be value type, value type contains base data types,
     * such as Int, Float, Short, etc.
     */
    VALUE
}

package com.bralatec.library.objectpersistence.persistence

interface IStringLocal {

    fun getTimestamp(): Long

    /** The bytes the store holds in memory. */
    fun size(): Long

    /**
     * 取数据
     */
    fun getString(key: String): Pair<Int, String?>

    /**
     * 存数据
     */
    fun putString(key: String, value: String): Int

}

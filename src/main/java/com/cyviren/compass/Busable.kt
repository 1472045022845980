/*
 * Declares a lookup that returns a bus component of the requested class, or null.
 */
package com.cyviren.compass

interface Busable {

    fun <T> getBusComponent(clazz: Class<T>): T?

}

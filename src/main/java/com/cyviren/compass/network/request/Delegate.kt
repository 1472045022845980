/*
 * Generic marker interface with no members; StorageValue implements it.
 */
package com.cyviren.compass.network.request

interface Delegate<T>

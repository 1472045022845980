/*
 * Generic marker interface that declares no members at all.
 */
package com.cyviren.compass.network.request

interface DelegateNullable<T>

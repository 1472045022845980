/*
 * Declares a generic interface with no members whose type parameter accepts nullable types.
 */
package com.jaldevel.drive.network.request

interface Delegate<T : Any?>

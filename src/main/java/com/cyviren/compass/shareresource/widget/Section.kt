/*
 * Contract MultiSectionAdapter flattens: header and footer flags, child layout selector, and child
 * list.
 */
package com.cyviren.compass.shareresource.widget

interface Section<C> {

    fun hasHeader() : Boolean

    fun hasFooter() : Boolean

    fun businessPosition(): Int

    fun getChildList(): List<C>
}

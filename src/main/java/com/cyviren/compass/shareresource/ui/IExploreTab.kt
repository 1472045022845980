/*
 * Contract with a single callback, onFirstBack, and no other members.
 */
package com.cyviren.compass.shareresource.ui

interface IExploreTab {
    fun onFirstBack()
}

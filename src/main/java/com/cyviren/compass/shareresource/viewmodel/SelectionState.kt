/*
 * Models selected and unselected as two singletons, each holding one mutable selected flag.
 */
package com.cyviren.compass.shareresource.viewmodel

sealed class SelectionState {

    var selected: Boolean = false

    object Selected: SelectionState()
    object Unselected: SelectionState()
}

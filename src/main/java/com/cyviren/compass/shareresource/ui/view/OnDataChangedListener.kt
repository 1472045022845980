/*
 * Declares a marker interface with no members.
 */
package com.cyviren.compass.shareresource.ui.view

interface OnDataChangedListener

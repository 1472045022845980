/*
 * Contract that BadgeManager uses to show and hide its icon badge.
 */
package com.cyviren.compass.redpoint.badge

interface IBadge {

    fun show()

    fun hide()
}
